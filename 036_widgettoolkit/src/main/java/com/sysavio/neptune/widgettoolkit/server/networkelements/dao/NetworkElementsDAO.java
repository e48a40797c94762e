/*
 * Reads the cluster redundancy status from a text file under the server install directory and
 * turns the file's last line into a status. A missing file yields the disabled status, while an
 * empty file, a line that isn't an integer, or a code for which the status lookup returns null
 * yields the failed status.
 */
package com.sysavio.neptune.widgettoolkit.server.networkelements.dao;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * This class reads the cluster statistics on the file system.
 *
 */
public class NetworkElementsDAO {
	private Logger logger = Logger.getLogger(NetworkElementsDAO.class);

	protected static final String REDUNDANCY_STATUS_FOLDER = "scripts";
	protected static final String REDUNDANCY_STATUS_FILE = "clusterstatus.txt";
	
	public NetworkElementsDAO()
	{
	}
	
    /**
     * This method will get the install directory for the Neptune server and
     * from it the file with the cluster status and returns it. 
     * 
     * @return
     */
    public NetworkElementStatus getRedundancyStatus() 
    {
    	if (logger.isDebugEnabled()) 
    	{
    		logger.debug("Fetching cluster redundancy status. ");
    	}
    	
		IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		String code = "";
		FileInputStream in = null;
		File redundancyFile = null;		
		try {
			File redundancyFolder = new File(configReaderService.getInstallDirectory(), REDUNDANCY_STATUS_FOLDER);
			redundancyFile = new File(redundancyFolder, REDUNDANCY_STATUS_FILE);				
			
			if (!redundancyFile.exists()) 
			{
				// No status file means redundancy is disabled
				code = String.valueOf(NetworkElementStatus.DISABLED.getStatusValue());
			} 
			else 
			{
				in = new FileInputStream(redundancyFile);
				InputStreamReader inputStreamReader = new InputStreamReader(in);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);				
				// Null on an empty file; parseInt then throws NumberFormatException, and the
				// status falls back to failed.
				code = bufferedReader.readLine();
				String lastLine = code;
	
				// The last non-null line holds the current status
				while (lastLine != null) 
				{
					lastLine = bufferedReader.readLine();
					if (lastLine != null) 
					{
						code = lastLine;
					}
				}
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error reading cluster redundancy file: " + redundancyFile, ex);			
		} 
		finally 
		{
			// Closing the underlying stream releases the file; a close error is swallowed so it
			// cannot override the status already read.
			try { if (in != null) in.close(); } catch (Exception ex) { }
		}
		
		NetworkElementStatus reduncancyStatus=null;
		
		try {
			int redundancyStatusCode = Integer.parseInt(code);
			reduncancyStatus = NetworkElementStatus.valueOf(redundancyStatusCode);
		} 
		catch (NumberFormatException ex) 
		{
			logger.error("Cluster redundancy in invalid state: " + code);		
		}
		
		// Covers both a non-numeric code and a code for which the lookup found no status, so a
		// non-null status is always returned.
		if (reduncancyStatus==null)
		{
			reduncancyStatus = NetworkElementStatus.FAILED; 
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Cluster redundancy status fetched: " + reduncancyStatus);
		}
				
		return reduncancyStatus;
    }
}
