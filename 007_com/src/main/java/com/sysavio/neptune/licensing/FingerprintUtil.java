/*
 * Derives a UUID from a fingerprint text file. getPrint reads six numbers from fixed line
 * positions and rotates four of them left within a 32-bit word using rotl. It XORs each result
 * with a salt value and joins the four hex strings into a UUID string that formatUUID hyphenates.
 * Any read, parse or format failure is printed to standard error and yields null.
 */
package com.sysavio.neptune.licensing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class FingerprintUtil {
	
	/**
	 * Uses the specified fingerprint file to obtain the UUID.
	 * @param printFile  The fingerprint file.
	 * @return The UUID.  Returns null if the printFile is invalid.
	 */
	public UUID getPrint(File printFile) {
		UUID uuid = null;
		BufferedReader finBr = null;
        long r1 = -1;
        long r2 = -1;
        long r3 = -1;
        long r4 = -1;
        long saltedKey = -1;
        long key = -1;

        try {
            finBr = new BufferedReader(new InputStreamReader(new FileInputStream(printFile)));

            // The values are taken from fixed line positions in the file
            int lineCnt = 0;
            String curLine = null;
            while ((curLine = finBr.readLine()) != null) {
                lineCnt++;
                // Lines are counted from 1, and lines other than 3, 4, 6, 10, 13 and 15 are
                // skipped; a line that is absent leaves its value at -1.
                switch (lineCnt)
                {
                    case 6:
                        r1 = Long.parseLong(curLine);
                        break;
                    case 10:
                        r2 = Long.parseLong(curLine);
                        break;
                    case 3:
                        r3 = Long.parseLong(curLine);
                        break;
                    case 13:
                        r4 = Long.parseLong(curLine);
                        break;
                    case 4:
                        saltedKey = Long.parseLong(curLine);
                        break;
                    case 15:
                        key = Long.parseLong(curLine);
                        key = key % 32;
                        break;
                }
            }
            String s1 = String.format("%08X", (saltedKey ^ rotl(r1, key)));
            String s2 = String.format("%08X", (saltedKey ^ rotl(r2, key)));
            // Each piece is formatted as at least eight hex digits; they are joined s4 first, so
            // r4 supplies the leading digits of the UUID.
            String s3 = String.format("%08X", (saltedKey ^ rotl(r3, key)));
            String s4 = String.format("%08X", (saltedKey ^ rotl(r4, key)));

            uuid = UUID.fromString(formatUUID(s4 + s3 + s2 + s1));
        } catch (Exception e) {
        	e.printStackTrace(System.err);
        } finally {
        	try {
        		finBr.close();
        	} catch(Exception e) {
        		// Ignore.  Nothing to do.
        	}
        }

        return uuid;

	}
	
	private long rotl(long orig, long p)
    {
        // Example: orig 0x80000001 with p 1 gives 0x100000002 | 0x1, masked to 0x00000003.
        return (((orig << (int) p) | (orig >> (int) (32-p) )) & Long.parseLong("ffffffff", 16));
    }
	
	private String formatUUID(String uuid) {
		// Splits 32 word characters into the 8-4-4-4-12 groups that UUID.fromString expects; a
		// string that does not match is returned unchanged.
		return uuid.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
	}
}
