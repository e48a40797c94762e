package com.sysavio.neptune.widgettoolkit.client.file;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Timer;
import com.google.gwt.xhr.client.ReadyStateChangeHandler;
import com.google.gwt.xhr.client.XMLHttpRequest;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;

import java.util.Date;

/**
 * Large File Uploader in GWT application, uploads the file in chunks and can pause, resume, retry and cancel.
 *
 * To invoke this uploader:
 *
 * <pre>
 * {@code
 * FileUploader fileUploader = new FileUploader(file, new FileUploader.UploadStatusCallback(){
 * 		public void onProgress(double progress){
 * 			...
 * 	 	}
 * 		...
 * });
 * fileUploader.setAlwaysSendToken(true);
 * fileUploader.setAccessToken(accessToken);
 * fileUploader.start();
 * }
 * </pre>
 *
 */
public class FileUploader {

	/**
	 * Maps the errorKey in a JSON error reply from the server to a localized message.
	 */
	private static NeptuneWidgetConstants CONSTANTS = (NeptuneWidgetConstants) GWT.create(NeptuneWidgetConstants.class);

	private String providerId;
	private String titleId;
	private String assetId;
	private String accessToken;
	private boolean isAlwaysSendToken;

	private File file;
	private UploadStatusCallback callback;
	private String uploadUrl = "/fileuploader/upload";
	private String uploadLocation;
	private double fileSize;
	private double start;
	private double end;
	/**
	 * End offset of the last chunk the server answered with 200. Progress reported on retry
	 * exhaustion or resume is taken from it.
	 */
	private double lastTrunk = 0;
	private double lastLoaded = 0;
	private double lastProgressTime = 0;
	/**
	 * 2 MB = 2,097,152 bytes. Doubles are used so offsets feed slice() and divide into progress
	 * fractions directly.
	 */
	private double chunkSize = 1024 * 1024 * 2;

	/**
	 * isCancel and isPause record a request. isCancelled and isPaused record that it took effect:
	 * a cancel after the server confirms the DELETE, a pause after the chunk in flight completes
	 * or retrying stops.
	 */
	private boolean isCancel = false;
	private boolean isCancelled = false;
	private boolean isFinished = false;
	private boolean isPause = false;
	private boolean isPaused = false;
	private boolean isRetrying = false;
	private boolean isStarted = false;

	private XMLHttpRequest xhr;
	private int retries = 3;
	private int interval = 5000;
	private int retryTimes = 0;
	private Timer retryTimer;

	/**
	 * Constructor.
	 *
	 * @param file
	 * @param callback
	 */
	public FileUploader ( File file, UploadStatusCallback callback ) {
		this.file = file;
		this.callback = callback;
	}

	/**
	 * Constructor.
	 *
	 * @param fileInput
	 * @param callback
	 */
	public FileUploader ( FileInput fileInput, UploadStatusCallback callback ) {
		if ( fileInput != null ) {
			this.file = (File) fileInput.getFiles().get( 0 );
		}
		this.callback = callback;
	}

	/**
	 * Optionally change the chunk size, default is 2MB.
	 *
	 * @param chunkSize
	 */
	public FileUploader setChunkSize( long chunkSize ) {
		this.chunkSize = chunkSize;
		return this;
	}

	/**
	 * Optionally set the upload url, default to "/fileuploader/upload".
	 *
	 * @param uploadUrl
	 */
	public FileUploader setUploadUrl( String uploadUrl ) {
		this.uploadUrl = uploadUrl;
		return this;
	}

	/**
	 * Set the provider id.
	 *
	 * @param providerId
	 */
	public FileUploader setProviderId( String providerId ) {
		this.providerId = providerId;
		return this;
	}

	/**
	 * Set the title id.
	 *
	 * @param titleId
	 */
	public FileUploader setTitleId( String titleId ) {
		this.titleId = titleId;
		return this;
	}

	/**
	 * Set the asset id.
	 *
	 * @param assetId
	 */
	public FileUploader setAssetId( String assetId ) {
		this.assetId = assetId;
		return this;
	}

	/**
	 * Set the access token.
	 *
	 * @param accessToken
	 */
	public FileUploader setAccessToken( String accessToken ) {
		this.accessToken = accessToken;
		return this;
	}

	/**
	 * Set the retry times, default to 3.
	 *
	 * @param retries
	 */
	public FileUploader setRetries( int retries ) {
		this.retries = retries;
		return this;
	}

	/**
	 * Get the retry times
	 * @return
	 */
	public int getRetries(){
		return retries;
	}

	/**
	 * Set the retry timer interval, default to 5000ms.
	 *
	 * @param interval
	 */
	public FileUploader setInterval( int interval ) {
		this.interval = interval;
		return this;
	}

	/**
	 * Set if always send access token in all post requests, default to false.
	 *
	 * @param isAlwaysSendToken
	 * @return
	 */
	public FileUploader setAlwaysSendToken( boolean isAlwaysSendToken ) {
		this.isAlwaysSendToken = isAlwaysSendToken;
		return this;
	}

	/**
	 * Start uploading the file.
	 */
	public void start() {
		isCancel = false;
		isCancelled = false;
		isFinished = false;
		XMLHttpRequest xhr = XMLHttpRequest.create();
		// Use '&' when the upload URL already carries a query string, otherwise '?'.
		String params = ( uploadUrl.indexOf( '?' ) > -1 ? "&" : "?" ) + "providerId=" + providerId + "&titleId=" + titleId + "&assetId=" + assetId;
		xhr.open( "POST", uploadUrl + params );
		xhr.setRequestHeader( "Authorization", "Bearer " + accessToken );
		// Percent-encoded so names with spaces or non-ASCII characters fit in a header value.
		xhr.setRequestHeader( "X-File-Name", URL.encodePathSegment(file.getName()) );
		xhr.setRequestHeader( "X-File-Size", file.getSize() );
		xhr.setRequestHeader( "X-File-Type", file.getType() );
		xhr.setOnReadyStateChange( new ReadyStateChangeHandler() {
			@Override
			public void onReadyStateChange( XMLHttpRequest xhr ) {
				if ( xhr.getReadyState() == XMLHttpRequest.DONE ) {
					if ( xhr.getStatus() == 200 ) {
						isStarted = true;
						// Every chunk POST and the cancel DELETE go to this Location, so it must
						// be set before any chunk is sent.
						uploadLocation = xhr.getResponseHeader( "Location" );
						sendFirstChunk();
					} else if ( xhr.getResponseHeader( "Content-Type" ) != null
							&& xhr.getResponseHeader( "Content-Type" ).contains( "application/json" ) ) {
						// Any failure falls back to the HTTP status text: a body that is not an
						// object, a missing errorKey, or a key with no constant.
						try {
							JSONValue json = JSONParser.parseStrict( xhr.getResponseText() );
							onError( CONSTANTS.getString( json.isObject().get( "errorKey" ).isString().stringValue() ) );
						} catch ( Exception e ) {
							onError( xhr.getStatusText() );
						}
					} else {
						onError( xhr.getStatusText() );
					}
				}
			}
		} );
		// Network failures of control requests are reported as errors. Chunk requests are retried
		// instead.
		addErrorHandler( xhr );
		xhr.send();
	}

	/**
	 * Cancel upload, delete the file uploaded from server
	 * @param isImmediately abort the current chunk instead of waiting for it to finish
	 */
	public void cancel( boolean isImmediately ) {
		if( isFinished || isCancelled ){
			return;
		}
		// abort() can run the abort listener, which schedules a retry. The retry timer is
		// cancelled below, after isCancel is set, so that resend does not fire.
		if( isImmediately && xhr != null ){
			xhr.abort();
		}
		isCancel = true;
		callback.onCancel();
		getRetryTimer().cancel();
		// Send the DELETE now only when no chunk is still in flight. Otherwise onTransferComplete
		// sends it once the current chunk lands.
		if( isImmediately || isPaused || isRetrying ) {
			sendCancelRequest();
		}
		resetRetry();
	}

	/**
	 * Pause upload
	 * @param isTriggerEvent
	 */
	public void pause( boolean isTriggerEvent ){
		if( isFinished || isCancelled || isPause){
			return;
		}
		isPause = true;
		if( isTriggerEvent && callback != null ){
			callback.onPause();
		}
		// While retrying, no chunk is in flight, so the pause takes effect at once and is reported
		// from the last confirmed offset.
		if( isRetrying ){
			getRetryTimer().cancel();
			isPaused = true;
			// A count of 0 here means the retries ran out; otherwise the pause was requested.
			if( callback != null && retryTimes == 0 ){
				callback.onRetryExhausted( lastTrunk/fileSize );
			} else if( callback != null ){
				callback.onPaused( lastTrunk/fileSize );
			}
		}
	}

	/**
	 * Resume the paused upload
	 */
	public void resume(){
		// Only an actual pause can be resumed. A pause that was requested but has not yet taken
		// effect is ignored here.
		if( isFinished || isCancelled || !isPaused ){
			return;
		}
		isPause = false;
		isPaused = false;
		if( isRetrying ){
			callback.onResume( lastTrunk / fileSize );
			// onRetry increments the count again, so the attempt cut short by the pause is not
			// charged twice. After exhaustion the count is already 0 and stays so.
			if( retryTimes > 0 ) {
				retryTimes--;
			}
			// Resends the same start..end range after the retry interval; the offsets are not
			// advanced.
			onRetry( "" );
		} else {
			if( callback != null ) {
				callback.onResume(end / fileSize);
			}
			// The paused chunk was confirmed, so move on to the next range.
			sendNextChunk();
		}
	}

	/**
	 * Is upload started
	 * @return
	 */
	public boolean isStarted(){
		return isStarted;
	}

	/**
	 * Private sendCancelRequest
	 */
	private void sendCancelRequest(){
		XMLHttpRequest xhr = XMLHttpRequest.create();
		xhr.open( "DELETE", uploadLocation );
		xhr.setRequestHeader( "Authorization", "Bearer " + accessToken );
		xhr.setOnReadyStateChange( new ReadyStateChangeHandler() {
			@Override
			public void onReadyStateChange(XMLHttpRequest xhr) {
				if ( xhr.getReadyState() != XMLHttpRequest.DONE ) {
					return;
				}
				if ( xhr.getStatus() == 200 ) {
					onCancelled();
				} else {
					onError( xhr.getStatusText() );
				}
			}
		} );
		addErrorHandler( xhr );
		xhr.send();
		// Cleared as soon as the DELETE is sent, before the server replies.
		isStarted = false;
		if( callback != null ) {
			callback.onCancelSent();
		}
	}

	/**
	 * Private sendFirstChunk
	 */
	private void sendFirstChunk() {
		fileSize = Long.parseLong( file.getSize() ); // JavaScript get size by byte
		start = 0;
		end = chunkSize;
		// For example, 5,242,880 bytes with 2 MB chunks gives 0..2097152, 2097152..4194304 and
		// 4194304..5242880. An empty file sends one empty chunk and then finishes.
		if ( end >= fileSize ) {
			end = fileSize;
		}
		sendFileChunk();
	}

	/**
	 * Private sendNextChunk
	 */
	private void sendNextChunk() {
		start += chunkSize;
		end += chunkSize;
		if ( end >= fileSize ) {
			end = fileSize;
		}
		sendFileChunk();
	}

	/**
	 * Private onTransferComplete
	 *
	 * @param response
	 */
	private void onTransferComplete( String response ) {
		// Record the confirmed offset before the cancel and pause checks, so later resume or
		// exhaustion progress counts this chunk.
		updateLastUploaded();
		resetRetry();
		// Cancel takes precedence over pause.
		if( isCancel ){
			sendCancelRequest();
			return;
		}
		if( isPause ){
			isPaused = true;
			if( callback != null ){
				callback.onPaused( end / fileSize );
			}
			return;
		}

		if ( end >= fileSize ) {
			isFinished = true;
			if ( callback != null ) {
				callback.onDone( response );
			}
		} else {
			onProgress( end / fileSize );
			sendNextChunk();
		}
	}

	/**
	 * Private onProgress
	 *
	 * @param progress
	 */
	private void onProgress( double progress ) {
		if ( callback != null ) {
			callback.onProgress( progress );
		}
	}

	/**
	 * Private updateLastUploaded
	 */
	private void updateLastUploaded() {
		lastTrunk = end;
	}

	/**
	 * Private onError
	 *
	 * @param error
	 */
	private void onError( String error ) {
		callback.onError( error );
	}

	/**
	 * Private onCancelled
	 */
	private void onCancelled(){
		isCancelled = true;
		callback.onCancelled();
	}

	/**
	 * Private onRetry
	 *
	 * @param error
	 */
	private void onRetry( String error ) {
		// Failures arriving after a pause or cancel has taken effect are ignored.
		if( isPaused || isCancelled ){
			return;
		}
		if( isCancel ){
			sendCancelRequest();
			return;
		}
		if( isPause ){
			isPaused = true;
			isRetrying = true;
			if( callback != null ){
				callback.onPaused( end / fileSize );
			}
			return;
		}
		isRetrying = true;
		// With retries = 3, three resends are made; the fourth failure pauses and resets the
		// count, so a resume gets a full budget again.
		if( ++retryTimes > retries ) {
			retryTimes = 0;
			pause( false );
		} else {
			callback.onRetry( retryTimes, error );
			getRetryTimer().schedule( interval );
		}
	}

	/**
	 * Private getRetryTimer
	 */
	private Timer getRetryTimer(){
		if( retryTimer == null ){
			// One timer is reused; when it fires it resends the current start..end range.
			retryTimer = new Timer() {
				@Override
				public void run() {
					sendFileChunk();
				}
			};
		}
		return retryTimer;
	}

	/**
	 * Private resetRetry
	 */
	private void resetRetry(){
		retryTimes = 0;
		isRetrying = false;
	}

	/**
	 * Private onSpeed
	 *
	 * @param loaded
	 * @param timeInMilli
	 */
	private void onSpeed( double loaded, double timeInMilli ) {
		if ( loaded < 0 ) {
			callback.onSpeed( -1 );
			return;
		}
		if ( timeInMilli - lastProgressTime >= 1000 ) {
			callback.onSpeed( ( loaded - lastLoaded ) * 1000 / ( timeInMilli - lastProgressTime ) );
			lastLoaded = loaded;
			lastProgressTime = timeInMilli;
		}
	}

	/**
	 * Private resetSpeedData
	 */
	private void resetSpeedData() {
		lastLoaded = 0;
		lastProgressTime = new Date().getTime();
	}

	/**
	 * Private sendFileChunk
	 */
	private native void sendFileChunk() /*-{
		var that = this;
		var xhr = new XMLHttpRequest();
		that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::xhr = xhr;
		var chunk = this.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::file.slice( that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::start, that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::end );

		xhr.addEventListener( "load", function( e ) {
			if( xhr.status == 200 ) {
				that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::onTransferComplete(Ljava/lang/String;)( this.responseText );
			} else {
				that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::onRetry(Ljava/lang/String;)( xhr.statusText );
			}
		}, false );
		xhr.addEventListener( "error", function( e ) {
			that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::onRetry(Ljava/lang/String;)( "" );
		}, false );
		xhr.addEventListener( "abort", function( e ) {
			that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::onRetry(Ljava/lang/String;)( "" );
		}, false );
		xhr.open( "POST", that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::uploadLocation );
		var accessToken =  that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::accessToken;
		// the token goes with the first chunk, or with every chunk when always-send is set
		if( that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::isAlwaysSendToken || that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::start == 0 ){
			xhr.setRequestHeader( "Authorization", "Bearer " + accessToken );
		}
		xhr.setRequestHeader( "Upload-Offset", that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::start );
		xhr.send( chunk );
	}-*/;

	/**
	 * Private addErrorHandler
	 *
	 * @param xhr
	 */
	private native void addErrorHandler( XMLHttpRequest xhr ) /*-{
		var that = this;
		xhr.onerror = $entry( function( e ){
			that.@com.sysavio.neptune.widgettoolkit.client.file.FileUploader::onError(Ljava/lang/String;)( xhr.statusText );
		} );
	}-*/;

	public interface UploadStatusCallback {

		public void onDone( String response );

		public void onProgress( double progress );

		public void onPaused( double progress );

		public void onPause();

		public void onResume( double progress );

		public void onError( String error );

		public void onCancel();

		public void onCancelSent();

		public void onCancelled();

		public void onRetry( int times, String error );

		public void onRetryExhausted( double progress );

		public void onSpeed( double speed );

	}

}
