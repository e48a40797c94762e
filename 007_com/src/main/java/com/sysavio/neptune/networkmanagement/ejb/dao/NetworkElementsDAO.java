/*
 * Runs shell scripts from the install directory's scripts/veritas folder and turns their output
 * into network element data: a numeric redundancy code, comma-separated node lines, a failover
 * success flag, or a log line for the auto failover switch. Each public method resolves its
 * script, skips or falls back when the file is missing, and starts it through "sh -c". Script
 * errors are caught and logged rather than thrown to the caller. The class keeps no state between
 * calls.
 */
package com.sysavio.neptune.networkmanagement.ejb.dao;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.networkelements.entity.NetworkElement;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NetworkElementsDAO {
	private Logger logger = Logger.getLogger(NetworkElementsDAO.class);

	protected static final String
	SCRIPTS_FOLDER = "scripts/veritas",
	CLUSTER_REDUNDANCY_SCRIPT = "vcscheck.sh",
	CLUSTER_ELEMENTS_STATUS_SCRIPT = "cluster_info.sh", 
	FAILOVER_NOW_SCRIPT = "failovernow.sh",
	SWITCH_AUTO_FAILOVER_SCRIPT = "autofailover.sh";

	/**
	 * Resolved on each call from the configuration service's install directory.
	 */
	protected File getScriptsFolder(){
		IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		File folder = new File( configReaderService.getInstallDirectory(), SCRIPTS_FOLDER );
		return folder;
	}

	public NetworkElementStatus getRedundancyStatus(){
		if (logger.isDebugEnabled()) logger.debug( "Fetching cluster redundancy status. " );
		String code = "";
		InputStream in = null;
		File redundancyFile = null;
		try{
			redundancyFile = new File( getScriptsFolder(), CLUSTER_REDUNDANCY_SCRIPT );
			if(redundancyFile.exists()){
				ProcessBuilder builder = new ProcessBuilder( "sh", "-c", redundancyFile.getAbsolutePath() );
				Process proc = builder.start();
				// Closing stdin gives the script end-of-file at once, so a script that reads input
				// cannot wait for it.
				proc.getOutputStream().close();
				in = proc.getInputStream();
				InputStreamReader is = new InputStreamReader( in );
				BufferedReader br = new BufferedReader( is );
				// Only the last non-null stdout line is kept as the status code; for output
				// "checking" then "2", code becomes "2".
				String lastLine = code = br.readLine();
				while( lastLine != null ){
					lastLine = br.readLine();//read through the output stream.
					if( lastLine != null )
						code = lastLine;
				}
				// Stderr is drained after stdout and its text discarded, then the method waits for
				// the script to exit.
				readInputStream( proc.getErrorStream() );
				proc.waitFor();
			}
			else{
				//no cluster present/configured so returning disabled status.
				code = String.valueOf( NetworkElementStatus.DISABLED.getStatusValue() );
			}
		}catch( Exception e ){
			logger.error( "Error running cluster redundancy script: " + redundancyFile, e );
		}finally{
			try{ if(in!=null) in.close(); } catch( Exception ign ){}
		}
		
		NetworkElementStatus reduncancyStatus = null;
		try{
			// An empty code, left when the script failed to run or printed nothing, throws
			// NumberFormatException here and ends as FAILED.
			int redundancyStatusCode = Integer.parseInt( code );
			reduncancyStatus = NetworkElementStatus.valueOf( redundancyStatusCode );
		}catch( NumberFormatException e ){
			logger.error("Cluster redundancy in invalid state: " + code);
		}
		
		//Unknown values fall back to failed state
		if(reduncancyStatus==null){
			reduncancyStatus = NetworkElementStatus.FAILED;
		}
    	if (logger.isDebugEnabled()) logger.debug( "Cluster redundancy status fetched: " + reduncancyStatus );
		return reduncancyStatus;
	}

	/**
	 * Each stdout line becomes one element; a script with no output gives an empty list.
	 */
	public List<NetworkElement> getClusterElementsStatus(){
		if (logger.isDebugEnabled()) logger.debug( "Fetching cluster elements status. " );
		InputStream in = null;
		File clusterStatus = null;
		List<NetworkElement> networkElements = new ArrayList<NetworkElement>();
		try{
			clusterStatus = new File( getScriptsFolder(), CLUSTER_ELEMENTS_STATUS_SCRIPT );
			// A missing script is not logged and simply yields an empty list.
			if( clusterStatus.exists() ){
				ProcessBuilder builder = new ProcessBuilder( "sh", "-c", clusterStatus.getAbsolutePath() );
				Process proc = builder.start();
				proc.getOutputStream().close();
				in = proc.getInputStream();
				InputStreamReader is = new InputStreamReader( in );
				BufferedReader br = new BufferedReader( is );
				String line = br.readLine();
				while( line != null ){
					// A malformed line throws out of the loop; the outer catch logs it and the
					// elements parsed so far are returned.
					networkElements.add( parseNetworkElement( line ) );						
					line = br.readLine();//read through the output stream.
				}
				readInputStream( proc.getErrorStream() );
			}
		}catch( Exception e ){
			logger.error( "Error running cluster redundancy script: " + clusterStatus, e );
		}finally{
			try{ if(in!=null) in.close(); } catch( Exception ign ){}
		}
		if (logger.isDebugEnabled()) logger.debug( "Cluster elements fetched: " + networkElements );
		return networkElements;
	}
	
	protected NetworkElement parseNetworkElement( String line ){
		// Expects "status,name,mode,ip": an integer status code, then three text fields. Fields
		// after the fourth are ignored, and fewer than four throw ArrayIndexOutOfBoundsException.
		String[] split = line.split( "," );
		NetworkElement ne = new NetworkElement();
		ne.setStatus( NetworkElementStatus.valueOf( Integer.parseInt( split[ 0 ] ) ) );
		ne.setName( split[ 1 ] );
		ne.setMode( split[ 2 ] );
		ne.setIp( split[ 3 ] );
		return ne;
	}

	public Boolean failOverNow(){
		if (logger.isDebugEnabled()) logger.debug( "Failing over to a redundant node. " );
		InputStream in = null;
		File failOverNowScript = null;
		// Stays FALSE when the script is missing or an exception occurs; only exit code 0 sets
		// TRUE.
		Boolean hasFailedOver = Boolean.FALSE;
		try{
			failOverNowScript = new File( getScriptsFolder(), FAILOVER_NOW_SCRIPT );
			if(failOverNowScript.exists()){
				ProcessBuilder builder = new ProcessBuilder( "sh", "-c", failOverNowScript.getAbsolutePath() );
				builder.redirectErrorStream( true );
				Process proc = builder.start();
				// Stderr is merged into stdout, which is drained fully. The exit code is read only
				// after both streams are consumed.
				String scriptOutput = readInputStream(proc.getInputStream());
				// With the streams merged this reads nothing, so the log message normally holds
				// only the combined output.
				String scriptErr = readInputStream(proc.getErrorStream());
				String logMessage = "";
				if (scriptOutput != null && !scriptOutput.isEmpty()) {
					logMessage = logMessage + " Script Output: " + scriptOutput;
				}
				if (scriptErr != null && !scriptErr.isEmpty()) {
					logMessage = logMessage + " Script Error Stream: " + scriptErr;
				}

				int exitCode = proc.waitFor();
                // any return code other codes than 0 is a failure
				if (exitCode != 0) {
					hasFailedOver = Boolean.FALSE;
					logger.error("Error while failing over." + logMessage + " ExitCode: " + exitCode);
				} else {
					hasFailedOver = Boolean.TRUE; 
					logger.info("Failing over to a new node." + logMessage);
				}
			} else {
				logger.error("Cannot find failover script at: " + failOverNowScript.getAbsolutePath());		
			}
		}catch( Exception e ){
			logger.error( "Error running failover script: " + failOverNowScript, e );
		}finally{
			try{ if(in!=null) in.close(); } catch( Exception ign ){}
		}
		return hasFailedOver;
	}

	/**
	 * Joins lines with no separator, so lines "a" and "b" become "ab", and closes the stream even
	 * when reading fails.
	 */
	private String readInputStream(InputStream in) throws Exception {
		StringBuilder scriptOutput = new StringBuilder();
		try {
			InputStreamReader is = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(is);
			String line = br.readLine();
			while (line != null) {
				scriptOutput.append(line);
				line = br.readLine();
			}
		} finally {
			in.close();
		}
		return scriptOutput.toString();
	}

	/**
	 * Ignores the script's exit code and returns nothing; the outcome is recorded only as an info
	 * log with the concatenated stdout.
	 */
	public void switchAutoFailOverPreference(){
		if (logger.isDebugEnabled()) logger.debug( "Failing over to a redundant node. " );
		InputStream in = null;
		File autoFailoverSwitchScript = null;
		try{
			autoFailoverSwitchScript = new File( getScriptsFolder(), SWITCH_AUTO_FAILOVER_SCRIPT );
			if( autoFailoverSwitchScript.exists() ){
				ProcessBuilder builder = new ProcessBuilder( "sh", "-c", autoFailoverSwitchScript.getAbsolutePath() );
				Process proc = builder.start();
				proc.getOutputStream().close();
				in = proc.getInputStream();
				InputStreamReader is = new InputStreamReader( in );
				BufferedReader br = new BufferedReader( is );
				StringBuilder scriptOutput = new StringBuilder(); 
				String line = br.readLine();
				while( line != null ){
					scriptOutput.append(line);
					line = br.readLine();//read through the output stream.
				}
				// Drained and discarded; only stdout goes into the log message.
				readInputStream( proc.getErrorStream() );
				logger.info("Auto Failover preference switched. " + scriptOutput);
			} else {
				logger.error("Cannot find auto failover switch script at: " + autoFailoverSwitchScript.getAbsolutePath());
			}
		}catch( Exception e ){
			logger.error( "Error running auto failover switch script: " + autoFailoverSwitchScript, e );
		}finally{
			try{ if(in!=null) in.close(); } catch( Exception ign ){}
		}
	}
}
