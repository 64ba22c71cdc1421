/*
 * Wraps a native DRM library behind static methods that share one process-wide session, using
 * static fields for the requested and loaded header, the session state and the last error. Callers
 * initialize it with a storage directory, can reset the secure clock, and then open a session for
 * a DRM header. Opening first asks the native side for a stored license. Unless the call is
 * local-only, it then posts a SOAP license challenge through OkHttp and feeds the reply back
 * before decryption is allowed. Session changes run under the class lock, except the write of the
 * requested header in openSessionSync, which lets a newer request cancel an open already in
 * progress.
 */
package com.welvelia.android.drm;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.sax2.Driver;

public final class PlayReadyLibrary {

	private static final boolean DEBUG_LICENSE_TRANSACTION = false;
	/**
	 * Caps attempts in sendSoapAction: with 3, a request is tried at most three times, with a 1000
	 * ms pause after the first failure and a 2000 ms pause after the second.
	 */
	private static final int MAX_RETRY_COUNT = 3;
	private static final String PLAYREADY_DIRECTORY = "playready";
	private static final long PLAYREADY_TIME_UNIT_MILLIS = 10000L;
	private static final String PR_ACKNOWLEDGE_LICENSE_ACTION = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense";
	/**
	 * Sent as the SOAPAction header on the license request in doOpenSessionSync.
	 */
	private static final String PR_ACQUIRE_LICENSE_ACTION = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";
	/**
	 * parseSoapError matches Envelope, Body and Fault in this namespace, while detail and its
	 * children are matched with no namespace.
	 */
	protected static final String SOAP_NAME_SPACE = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final Logger LOGGER = LoggerFactory.getLogger(PlayReadyLibrary.class);
	// ----------- Public classes -----------

	public static class PlayReadyException extends Exception {

		/**
		 * @see java.io.Serializable
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Lets callers branch on the failing step; prefetchLicensesSync, for example, carries on
		 * after CANNOT_FIND_LICENSE.
		 */
		private final PlayReadyErrorType type;

		public PlayReadyException(PlayReadyErrorType type) {
			this.type = type;
		}

		public PlayReadyException(PlayReadyErrorType type, String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
			this.type = type;
		}

		public PlayReadyException(PlayReadyErrorType type, String detailMessage) {
			super(detailMessage);
			this.type = type;
		}

		public PlayReadyException(PlayReadyErrorType type, Throwable throwable) {
			super(throwable);
			this.type = type;
		}

		/**
		 * @return the type
		 */
		public PlayReadyErrorType getType() {
			return type;
		}

	}

	/**
	 * checkOpened reports CANNOT_DECRYPT_DATA and checkCancelled reports SESSION_CANCELLED, so a
	 * type does not always name the call that failed.
	 */
	public enum PlayReadyErrorType {
		CANNOT_INITIALIZE_LIBRARY, CANNOT_RELEASE_LIBRARY, CANNOT_GENERATE_CLOCK_CHALLENGE, CANNOT_EXECUTE_CLOCK_REQUEST, CANNOT_PROCESS_CLOCK_RESPONSE, LIBRARY_NOT_INITIALIZED, SECURE_CLOCK_NOT_SET, CANNOT_RETRIEVE_PREFETCH, SESSION_CANCELLED, INVALID_DRM_HEADER, CANNOT_GENERATE_LICENSE_CHALLENGE, CANNOT_EXECUTE_LICENSE_REQUEST, CANNOT_PROCESS_LICENSE_RESPONSE, CANNOT_FIND_LICENSE, CANNOT_DECRYPT_DATA
	}

	/**
	 * Instances come back from bb and bc, and no Java code here sets the fields, so the getters
	 * expose whatever those calls filled in.
	 */
	public static final class ServerRequest {
		private byte[] mRequestData;

		private String mServerUrl;

		public byte[] getRequestData() {
			return mRequestData;
		}

		public String getServerUrl() {
			return mServerUrl;
		}
	}

	/**
	 * CLOSED after closeSession, OPENING while a server request runs, one of the two OPENED states
	 * depending on where the license was found, and ERROR after a PlayReadyException in open or
	 * prefetch.
	 */
	public enum SessionState {
		CLOSED, OPENING, OPENED_FROM_SERVER, OPENED_FROM_STORE, ERROR
	}

	/**
	 * Holds either a parsed SOAP fault (raw body, status code, custom data) or a wrapped transport
	 * or parse cause; toString picks its format by which of the two is present.
	 */
	public static class SoapActionException extends Exception {

		/**
		 * @see java.io.Serializable
		 */
		private static final long serialVersionUID = 1L;

		String errorResponse = null;
		String errorCode = null;
		String errorMessage = null;

		public SoapActionException(String errorResponse, String errorCode, String errorMessage) {
			this.errorResponse = errorResponse;
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		public SoapActionException(Throwable throwable) {
			super(throwable);
		}

		/**
		 * @return the errorCode
		 */
		public String getErrorCode() {
			return errorCode;
		}

		/**
		 * @return the errorMessage
		 */
		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * @return the errorResponse
		 */
		public String getErrorResponse() {
			return errorResponse;
		}

		@Override
		public String toString() {
			// With no cause, a fault that lacked both elements prints as { errorCode: null,
			// errorMessage: null }.
			if (getCause() != null) return super.toString();
			else {
				StringBuilder sb = new StringBuilder("{ errorCode: ");
				sb.append(errorCode).append(", errorMessage: ").append(errorMessage).append(" }");
				return sb.toString();
			}
		}
	}

	// ----------- Private attributes -----------

	private static byte[] currentDrmHeader = null;

	/**
	 * Compared by reference, not content, so passing the same bytes in a new array still counts as
	 * a new request and cancels the old one.
	 */
	private static byte[] requestedDrmHeader = null;

	private static SessionState sessionState = SessionState.CLOSED;

	/**
	 * Last failure of open or prefetch; it is cleared by closeSession and when a server request
	 * starts.
	 */
	private static PlayReadyException sessionError = null;

	/**
	 * Set only after b succeeds and cleared only after ab succeeds, so a failed release leaves the
	 * library marked initialized.
	 */
	private static boolean initialized = false;

	private static boolean secureClockSet = false;

	// ----------- Native method -----------

	private static final native byte[] a();

	private static final native boolean aa(byte[] pDrmInitData);

	private static final native boolean ab();

	private static final native boolean ac(ByteBuffer pData, int iLength, int[] pBytesOfClearData, int[] pBytesOfEncData, byte[] pKID);

	private static final native boolean b(String storeDirectory);

	private static final native boolean ba(byte[] pClockResponse);

	private static final native ServerRequest bb(String pCustomData);

	private static final native ServerRequest bc();

	private static final native long c();

	private static final native boolean ca(byte[] pLicenseResponse);

	private static final native boolean cb();

	// ----------- Constructors -----------

	private PlayReadyLibrary() {
	}

	// ----------- Error checks -----------

	private static synchronized void checkCancelled(byte[] drmHeader) throws PlayReadyException {
		// Fails once openSessionSync has stored a different array, so an open in progress stops at
		// its next checkpoint.
		if (requestedDrmHeader != drmHeader) {
			throw new PlayReadyException(PlayReadyErrorType.SESSION_CANCELLED, "Session cancelled");
		}
	}

	private static synchronized void checkOpened() throws PlayReadyException {
		// Decryption is allowed only in the two OPENED states, so OPENING, ERROR and CLOSED all
		// reject it.
		if (sessionState != SessionState.OPENED_FROM_STORE && sessionState != SessionState.OPENED_FROM_SERVER) {
			throw new PlayReadyException(PlayReadyErrorType.CANNOT_DECRYPT_DATA, "Session not opened");
		}
	}

	private static synchronized void checkReady() throws PlayReadyException {
		if (!initialized) {
			throw new PlayReadyException(PlayReadyErrorType.LIBRARY_NOT_INITIALIZED, "Library is not initialized");
		}
	}

	// ----------- Utility functions -----------

	private static void deleteFileRecursive(File rootNode) {
		// Children are deleted before their directory, because File.delete fails on a directory
		// that is not empty; delete results are ignored.
		if (rootNode.isDirectory()) {
			File[] children = rootNode.listFiles();
			// listFiles returns null on an I/O error, and in that case the directory itself is
			// still attempted.
			if (children != null) {
				for (File child : children) {
					deleteFileRecursive(child);
				}
			}
		}
		rootNode.delete();
	}

	private static String prettyFormatXmlString(String input) throws TransformerException {

		StreamSource source = new StreamSource(new StringReader(input));
		StringWriter writer = new StringWriter();
		StreamResult output = new StreamResult(writer);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, output);
		return output.getWriter().toString();
	}

	/**
	 * Runs an identity Transformer with indentation on, so the result is the parsed XML written
	 * out again with line breaks; input that is not well-formed throws TransformerException.
	 */
	public static String prettyFormatXmlStream(InputStream input) throws TransformerException {

		StreamSource source = new StreamSource(input);
		StringWriter writer = new StringWriter();
		StreamResult output = new StreamResult(writer);
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, output);
		return output.getWriter().toString();
	}

	// ----------- Parsing and comm functions -----------

	private static Date convertPlayReadyDate(long playReadyTime) {

		Calendar epochDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes hour, minute, second and millisecond, so the base is exact midnight;
		// months are zero-based, so 0 means January.
		epochDate.clear();
		epochDate.set(1601, 0, 1);
		// The native time counts 100-nanosecond ticks from 1 January 1601, so dividing by 10000
		// gives milliseconds; for example 10000000 ticks become 1000 ms, one second after that
		// date. The base is midnight UTC on that date.
		long timeInMillis = playReadyTime / PLAYREADY_TIME_UNIT_MILLIS + epochDate.getTimeInMillis();
		return new Date(timeInMillis);
	}

	private static ByteArrayInputStream copyInputStream(InputStream in) {

		ByteArrayOutputStream copy;
		try {
			copy = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];
			// read blocks until it gets at least one byte or reaches the end of the stream, so a
			// -1 result ends the copy.
			for (;;) {
				int rc = in.read(buffer);
				if (rc > 0) {
					copy.write(buffer, 0, rc);
				} else break;
			}

			ByteArrayInputStream copyIn = new ByteArrayInputStream(copy.toByteArray(), 0, copy.size());

			return copyIn;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] inputStreamToByteArray(final InputStream responseStream) throws IOException {

		InputStream in = responseStream;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read = 0;
		// Reads until -1, then closes the given stream, so the caller cannot reuse it.
		while ((read = in.read(buffer)) != -1) {
			bos.write(buffer, 0, read);
		}
		bos.flush();
		bos.close();
		in.close();
		return bos.toByteArray();
	}

	private static void logXmlIfDebug(String xmlLog, byte[] xmlData) {
	}

	private static void logXmlIfDebug(String xmlLog, InputStream xmlStream) {
	}

	private static void logXmlIfDebug(String xmlLog, String xmlString) {
	}

	/**
	 * Walks Envelope/Body/Fault/detail/Exception with android.sax and keeps the trimmed text of
	 * StatusCode and CustomData; an element that is absent leaves its value null, and a body that
	 * is not well-formed throws instead.
	 */
	private static SoapActionException parseSoapError(byte[] response) throws XmlPullParserException, IOException, SAXException {
		InputStream xmlStream = new BufferedInputStream(new ByteArrayInputStream(response));
		RootElement root = new RootElement(SOAP_NAME_SPACE, "Envelope");
		Element body = root.getChild(SOAP_NAME_SPACE, "Body");
		Element exception = body.getChild(SOAP_NAME_SPACE, "Fault").getChild("detail").getChild("Exception");
		Element statusCode = exception.getChild("StatusCode");
		// One-element arrays let the anonymous listeners store results, because captured locals
		// must be final.
		final String[] statusCodeText = { null };
		statusCode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				statusCodeText[0] = body.trim();
			}
		});
		Element customData = exception.getChild("CustomData");
		final String[] customDataText = { null };
		customData.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				customDataText[0] = body.trim();
			}
		});
		// Driver adapts the XmlPull parser to the SAX XMLReader interface that android.sax
		// handlers need.
		XMLReader reader = new Driver();
		reader.setContentHandler(root.getContentHandler());
		reader.parse(new InputSource(xmlStream));
		// CustomData becomes errorMessage, and the raw body is decoded with the platform default
		// charset.
		return new SoapActionException(new String(response), statusCodeText[0], customDataText[0]);
	}

	private static byte[] sendSoapAction(OkHttpClient httpClient, String url, byte[] xmlBytes, String soapAction) throws SoapActionException {
		try {
			return sendSoapAction(httpClient, url, xmlBytes, soapAction, 1);
		} catch (SoapActionException e) {
			throw e;
		}
	}

	/**
	 * Posts the bytes as UTF-8 text/xml and returns the body on HTTP 200; any other status is
	 * parsed as a SOAP fault and thrown; attemptCount starts at 1 and grows with each retry.
	 */
	private static byte[] sendSoapAction(OkHttpClient httpClient, String url, byte[] xmlBytes, String soapAction, int attemptCount) throws SoapActionException {

		try {
			MediaType postBodyType = MediaType.parse("text/xml; charset=utf-8");
			Request request = new Request.Builder()
					.url(url)
					.addHeader("SOAPAction", soapAction)
					.post(RequestBody.create(postBodyType, xmlBytes))
					.build();

			Response response = httpClient.newCall(request).execute();

			// The body can be read only once, so each branch calls bytes() a single time; a fault
			// body that fails to parse surfaces as a SAX or XmlPull exception and is wrapped
			// below.
			if (response.code() != HttpURLConnection.HTTP_OK) throw parseSoapError(response.body().bytes());
			else {
				return response.body().bytes();
			}

		} catch(SocketException e) {
			// Only a connection reset is retried; any other socket error is wrapped and thrown at
			// once.
			if(e.getMessage().contains("ECONNRESET")){
				if (attemptCount >= MAX_RETRY_COUNT) throw new SoapActionException(e);
				else {
					// Pause and retry
					try{Thread.sleep(1000*attemptCount);}catch(InterruptedException e1){}
					return sendSoapAction(httpClient, url, xmlBytes, soapAction, attemptCount + 1);
				}
			}
			throw new SoapActionException(e);
		}catch(EOFException e){
			if (attemptCount >= MAX_RETRY_COUNT) throw new SoapActionException(e);
			else {
				// Pause and retry
				try{Thread.sleep(1000*attemptCount);}catch(InterruptedException e1){}
				return sendSoapAction(httpClient, url, xmlBytes, soapAction, attemptCount + 1);
			}
		}catch(IOException ioe){
			throw new SoapActionException(ioe);
		} catch (SAXException e) {
			throw new SoapActionException(e);
		} catch (XmlPullParserException e) {
			throw new SoapActionException(e);
		}
	}

	// ----------- Public API -----------

	public static synchronized void closeSession() throws PlayReadyException {
		// The requested header is cleared only when it is the loaded one, so a newer request
		// stored by openSessionSync is kept.
		if (requestedDrmHeader == currentDrmHeader) {
			requestedDrmHeader = null;
		}
		// Clearing this makes the next open call aa again, even with the same array.
		currentDrmHeader = null;
		sessionState = SessionState.CLOSED;
		sessionError = null;
	}

	public static synchronized void decryptDataSync(ByteBuffer data, int length, int[] bytesOfClearData, int[] bytesOfEncData, byte[] keyId) throws PlayReadyException {
		checkOpened();
		if (!ac(data, length, bytesOfClearData, bytesOfEncData, keyId)) {
			throw new PlayReadyException(PlayReadyErrorType.CANNOT_DECRYPT_DATA, "Cannot decrypt data");
		}
	}

	/**
	 * Each native or network step is followed by checkCancelled, so a superseding request stops
	 * this one at the next checkpoint; a positive c() result means a license is already available,
	 * otherwise one is requested from the server.
	 */
	private static synchronized Date doOpenSessionSync(OkHttpClient httpClient, byte[] drmHeader, String customData, boolean localOnly) throws PlayReadyException {

		try {
			checkReady();
			checkCancelled(drmHeader);

			// Skips aa when the same array is already loaded, so reopening the same header does
			// not reload it.
			if (drmHeader != currentDrmHeader) {
				currentDrmHeader = drmHeader;

				if (!aa(drmHeader)) throw new PlayReadyException(PlayReadyErrorType.INVALID_DRM_HEADER, "Cannot set DRM header");
			}
			checkCancelled(drmHeader);

			long fromStoreStartTime = c();
			checkCancelled(drmHeader);
			// A value of 0 or below means nothing was found locally; a positive value is converted
			// to a Date and returned.
			if (fromStoreStartTime > 0) {
				sessionState = SessionState.OPENED_FROM_STORE;
				return convertPlayReadyDate(fromStoreStartTime);
			} else {
				// Local-only callers get CANNOT_FIND_LICENSE with no message instead of a network
				// request.
				if (localOnly) throw new PlayReadyException(PlayReadyErrorType.CANNOT_FIND_LICENSE);
				else {
					sessionState = SessionState.OPENING;
					sessionError = null;

					ServerRequest request = bb(customData);

					if (request == null) throw new PlayReadyException(PlayReadyErrorType.CANNOT_GENERATE_LICENSE_CHALLENGE, "Cannot generate challenge");
					else {
						checkCancelled(drmHeader);

						String serverUrl = request.getServerUrl();
						byte[] requestData = request.getRequestData();

						byte[] response;
						try {
							response = sendSoapAction(httpClient, serverUrl, requestData, PR_ACQUIRE_LICENSE_ACTION);
						} catch (Exception e) {
							throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST, e);
						}

						if (response == null) throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST, "Empty response from server");
						checkCancelled(drmHeader);

						if (ca(response)) {

							checkCancelled(drmHeader);

							long fromServerStartTime = c();
							// Even after ca accepts the response, a result of 0 here means the
							// reply did not cover this header.
							if (fromServerStartTime == 0) throw new PlayReadyException(PlayReadyErrorType.CANNOT_FIND_LICENSE, "Cannot find requested license in response");
							checkCancelled(drmHeader);
							sessionState = SessionState.OPENED_FROM_SERVER;

							return convertPlayReadyDate(fromServerStartTime);

						} else throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST, "Cannot process license");
					}
				}
			}
		} catch (PlayReadyException e) {
			// Every PlayReadyException, cancellation included, leaves the state at ERROR and is
			// stored before it is rethrown; runtime exceptions skip this.
			sessionState = SessionState.ERROR;
			sessionError = e;
			throw e;
		}
	}

	// ------- public utility methods ------

	public static byte[] getCurrentDrmHeader() {
		return currentDrmHeader;
	}

	/**
	 * Reads the first 16 bytes returned by a() as a big-endian UUID.
	 */
	public static UUID getPlayReadyUUID() {
		byte[] playreadyId = a();
		return getUUIDFromByteArray(playreadyId);
	}

	public static byte[] getRequestedDrmHeader() {
		return requestedDrmHeader;
	}

	public static PlayReadyException getSessionError() {
		return sessionError;
	}

	public static SessionState getSessionState() {
		return sessionState;
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) by reflection; any failure, such as
	 * a missing class or method, returns null.
	 */
	private static String getSystemProperty(Context context, String key) {

		String value = null;
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

			//Parameters Types
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = new Class[1];
			paramTypes[0] = String.class;

			Method get = SystemProperties.getMethod("get", paramTypes);

			//Parameters
			Object[] params = new Object[1];
			params[0] = new String(key);
			// The method is static, so the receiver passed to invoke is ignored.
			value = (String) get.invoke(SystemProperties, params);
		} catch (Exception e) {
			value = null;
		}

		return value;
	}

	/**
	 * Big-endian: bytes 00 01 … 0f give msb 0x0001020304050607 and lsb 0x08090a0b0c0d0e0f; a
	 * buffer shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
	 */
	private static final UUID getUUIDFromByteArray(byte[] buffer) {

		long msb = 0L, lsb = 0L;
		for (int i = 0; i < 8; i++)
			msb = (msb << 8) | (buffer[i] & 0xff);
		for (int i = 8; i < 16; i++)
			lsb = (lsb << 8) | (buffer[i] & 0xff);
		return new UUID(msb, lsb);
	}

	public static synchronized void initPlayReadyLibrarySync(File playReadyDir) throws PlayReadyException {
		initPlayReadyLibrarySync(playReadyDir, false);
	}

	public static synchronized void initPlayReadyLibrarySync(File playReadyDir, boolean clean) throws PlayReadyException {

		// Returns before the clean step, so clean has no effect once the library is initialized.
		if (initialized) return;

		if (clean) {
			deleteFileRecursive(playReadyDir);
		}

		playReadyDir.mkdirs();

		// mkdirs failures are not checked, so only the result of b decides success.
		if (b(playReadyDir.getAbsolutePath())) {
			initialized = true;
		} else throw new PlayReadyException(PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY, "Cannot initialize PlayReady library");
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isSecureClockSet() {
		return secureClockSet;
	}

	public static Date openSessionSync(OkHttpClient httpClient, byte[] drmHeader, String customData, boolean localOnly) throws PlayReadyException {
		// Written before taking the class lock, so a call that is waiting behind an open in
		// progress makes that open fail with SESSION_CANCELLED at its next check.
		requestedDrmHeader = drmHeader;
		return doOpenSessionSync(httpClient, drmHeader, customData, localOnly);
	}

	/**
	 * Gets a Base64 header over plain HttpURLConnection rather than the OkHttp client, opens a
	 * server-backed session for it, then closes it; the methods it calls are reentrant on the same
	 * lock.
	 */
	public static synchronized void prefetchLicensesSync(OkHttpClient httpClient, String prefetchAssetKey, String customData) throws PlayReadyException {
		byte[] drmHeaderData = null;
		try {
			// Get the PR header from the server
			URL url = new URL(prefetchAssetKey);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			int responseCode = urlConnection.getResponseCode();
			String msg = urlConnection.getResponseMessage();
			// Any status other than 200 is recorded as the session error and thrown.
			if (responseCode != HttpURLConnection.HTTP_OK) throw new PlayReadyException(PlayReadyErrorType.CANNOT_RETRIEVE_PREFETCH);

			byte[] b = inputStreamToByteArray(urlConnection.getInputStream());
			// DEFAULT accepts line breaks in the body; input that is not valid Base64 throws
			// IllegalArgumentException, which is not caught here.
			drmHeaderData = Base64.decode(b, Base64.DEFAULT);
		} catch (PlayReadyException e) {
			sessionState = SessionState.ERROR;
			sessionError = e;
			throw sessionError;
		} catch (IOException e) {
			sessionState = SessionState.ERROR;
			sessionError = new PlayReadyException(PlayReadyErrorType.CANNOT_RETRIEVE_PREFETCH, e);
			throw sessionError;
		}

		try {
			openSessionSync(httpClient, drmHeaderData, customData, false);
		} catch (PlayReadyException e) {
			// A missing license is tolerated and still reaches closeSession, but other errors
			// propagate and leave the state at ERROR.
			if(e.getType()!=PlayReadyErrorType.CANNOT_FIND_LICENSE) throw e;
		}

		closeSession();
	}
	
	public static synchronized void releasePlayReadyLibrarySync(File playReadyDir) throws PlayReadyException {
		
		// Does nothing when the library is not initialized; the session is closed before ab runs.
		if (!initialized) return;
		
		closeSession();
		
		if (ab()) {
			initialized = false;
		} else throw new PlayReadyException(PlayReadyErrorType.CANNOT_RELEASE_LIBRARY, "Cannot release PlayReady library");
		
	}

	/**
	 * bc gives a challenge and a URL; a GET to that URL, following 302 redirects by hand, returns
	 * the clock server address as the first line of its body, and the challenge is then posted
	 * there and its reply passed to ba.
	 */
	public static synchronized void resetSecureClockSync() throws PlayReadyException {
		boolean requestAccepted = false;
		HttpURLConnection connection = null;
		byte[] response;

		ServerRequest request = bc();
		if (request == null) throw new PlayReadyException(PlayReadyErrorType.CANNOT_GENERATE_CLOCK_CHALLENGE, "Cannot generate clock challenge");
		else {
			String serverUrl = request.getServerUrl();
			byte[] requestData = request.getRequestData();
			try {
				int responseCode;
				for (;;) {
					URL url = new URL(serverUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(false);
					connection.setDoInput(true);
					connection.connect();

					responseCode = connection.getResponseCode();
					String reasonPhrase = connection.getResponseMessage();

					// Only 302 is followed; any other status ends the loop, and anything other
					// than 200 then fails as CANNOT_EXECUTE_CLOCK_REQUEST.
					if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) break;

					// Follow the redirect
					serverUrl = connection.getHeaderField("location");
					connection.disconnect();
				}

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// The response body gives the URL of the secure clock server
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					serverUrl = reader.readLine();

					// Text before the first "http:" is dropped; when there is none, the whole line
					// is used as the URL.
					int startIndex = serverUrl.indexOf("http:");
					if (startIndex != -1) {
						serverUrl = serverUrl.substring(startIndex);
					}
					requestAccepted = true;
				}

				connection.disconnect();
				if (requestAccepted) {
					URL url = new URL(serverUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.connect();
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(requestData);
					outputStream.close();

					int postResponseCode = connection.getResponseCode();
					String reasonPhrase = connection.getResponseMessage();
					if (postResponseCode != HttpURLConnection.HTTP_OK) throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_CLOCK_REQUEST, "Secure clock server error");
					else {
						InputStream inputStream = new BufferedInputStream(connection.getInputStream());
						response = inputStreamToByteArray(inputStream);
						connection.disconnect();

						if (ba(response)) {
							secureClockSet = true;
						} else throw new PlayReadyException(PlayReadyErrorType.CANNOT_PROCESS_CLOCK_RESPONSE, "Cannot process secure clock server response");
					}
				} else throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_CLOCK_REQUEST, "Cannot petition secure clock server");
			} catch (IOException e) {
				// Every I/O failure, from either request, closes the open connection and is
				// reported as CANNOT_EXECUTE_CLOCK_REQUEST.
				if (connection != null) connection.disconnect();
				throw new PlayReadyException(PlayReadyErrorType.CANNOT_EXECUTE_CLOCK_REQUEST, e);
			}
			secureClockSet = true;
		}

	}

	// ----------- Static init -----------

	static {
		// Runs at class initialization, before any native call; if the library cannot be loaded,
		// UnsatisfiedLinkError is thrown and the class is unusable.
		System.loadLibrary("playready");
		registerNativesN();
	}

	private static final native void registerNativesN();

}
