/*
 * Builds and sends one HTTP GET, POST or PUT request from state set through the setters: base URL
 * and resource, a parameter map, headers, an optional file or preset body, and optional Basic
 * credentials. httpRequest reads that state and picks an encoding path. GET builds a query string.
 * POST and PUT use multipart with a file, multipart without a file, or a form-style string body.
 * GET and form-style bodies are signed through generateSHA1FromString, which writes timestamp and
 * signature headers into the shared headers map before httpRequest copies that map onto the
 * request. The request is then executed on a fresh client from getNewHttpClient and the response
 * is returned. method must be set before httpRequest runs, since it is compared with equals.
 */
package se.braretro.mentometer.connection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ACRESTClient {
	/**
	 * Joined directly to resource with no separator added, so it is expected to end in a slash;
	 * the constructor sets the default.
	 */
	private String baseUrl;
	private String resource;
	/**
	 * Compared case-sensitively against "GET", "POST" and "PUT"; any other value creates no
	 * request object, so httpRequest returns null without sending.
	 */
	protected String method;
	private String encoding;
	/**
	 * Values are dispatched by exact class, not instanceof, so subclasses and unlisted types are
	 * skipped; each encoding path accepts a different set of types.
	 */
	private Map<String, Object> parameters;
	/**
	 * Also written by generateSHA1FromString, and the same map is kept across calls, so timestamp
	 * and signature headers stay until the next signing overwrites them.
	 */
	private HashMap<String, String> headers;
	/**
	 * The file multipart path is taken only when this, fileName and fileKey are all non-null.
	 */
	private ByteArrayInputStream fileInputStream;
	private String fileName;
	private String fileKey;
	/**
	 * Consulted only when the file trio is incomplete; selects multipart without a file.
	 */
	private boolean isMultipart;
	private String filename;
	/**
	 * When non-null, the form path sends this text as the body as is, skipping parameter encoding
	 * and signing.
	 */
	private String presetStringBody;
	
	/**
	 * Turned on by setAuthUsername; httpRequest then installs the preemptive interceptor.
	 */
	private boolean auth;
	private String authUsername;
	private String authPassword;
	
	public static ACRESTClient acRESTClient;
	
	/**
	 * encoding feeds URLEncoder and Charset.forName, so it must name a supported charset or those
	 * calls throw.
	 */
	public ACRESTClient() {		
		setBaseUrl("https://quizvote.example/api/v1/");
		setEncoding("UTF-8");
	}
	
	/**
	 * Sends Basic credentials on the first request instead of waiting for a 401 challenge.
	 */
	HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
	    // Added at index 0 in httpRequest so it runs first; the lookup by host and port matches
	    // the ANY_HOST/ANY_PORT scope registered there, and without credentials it leaves the
	    // state unchanged.
	    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
	        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
	        CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(
	                ClientContext.CREDS_PROVIDER);
	        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
	 
	        // If not auth scheme has been initialized yet
	        if (authState.getAuthScheme() == null) {
	            AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
	            // Obtain credentials matching the target host
	            Credentials creds = credsProvider.getCredentials(authScope);
	            // If found, generate BasicScheme preemptively
	            if (creds != null) {
	                authState.setAuthScheme(new BasicScheme());
	                authState.setCredentials(creds);
	            }
	        }
	    }
	};
	
	/**
	 * Returns null when method matches none of the three or when a ClientProtocolException is
	 * caught and printed; other IOExceptions propagate. A new client is built per call, so no
	 * connection or auth state carries over.
	 */
	public HttpResponse httpRequest() throws IOException {
		//Create HTTP request instances
		HttpGet httpGet = null;
		HttpPost httpPost = null;
		HttpPut httpPut = null;
		HttpResponse response = null;
		try {
			
			DefaultHttpClient httpClient = ACRESTClient.getNewHttpClient();
		
			// Plain concatenation: a base ending in "/v1/" plus resource "polls/7" gives
			// ".../v1/polls/7".
			String url = baseUrl;
			//Add resource part of URL if supplied.
			if (getResource()!=null)
			{
				url += getResource();
			}
			if (method.equals("GET")) {
				//Add parameters if supplied.
				if (getParameters() != null) {
					// Added whenever the map is non-null, so an empty map still leaves a trailing
					// "?".
					url += "?";
					Set<String> keySet = getParameters().keySet();
					Iterator<String> keyIterator = keySet.iterator();
					while (keyIterator.hasNext()) {
						String key = keyIterator.next();
						Object value = getParameters().get(key);
						// Null values add nothing; the "&" is appended only when another key
						// follows in iteration order.
						if (value != null) {
							url += URLEncoder.encode(key, encoding);
							url += "=";
							//Check class type of object.
							if (value.getClass()==String.class) {
								url += URLEncoder.encode((String)value, encoding);
							} else if (value.getClass()==Integer.class) {
								url += String.valueOf((Integer)value);
							} else if (value.getClass()==Boolean.class) {
								// Booleans travel as digits: true becomes "1", false becomes "0".
								url += String.valueOf(((Boolean)value)?1:0);
							} else if (value.getClass()==Double.class) {
								url += String.valueOf((Double)value);
							} else if (value.getClass()==Float.class) {
								url += String.valueOf((Float)value);
							} else if (value.getClass()==Long.class) {
								url += String.valueOf((Long)value);
							}
							if (keyIterator.hasNext()) {
								url += "&";
							}		
						}						
					}
				}
				
				// Runs after the query is complete so the signature covers it; the return value is
				// not used, and its effect is the two headers placed in the map copied below.
				generateSHA1FromString("", url, "GET");
				
				//Add the final URL to the HTTP GET object.
				httpGet = new HttpGet(url);
				System.out.println("HttpGet URL: " + url);
				//Add headers to the GET object.
				if (headers!=null) {
					Iterator<String> headerIterator = headers.keySet().iterator();
					if (headerIterator!=null) {
						while (headerIterator.hasNext()) {
							String key = headerIterator.next();
							httpGet.addHeader(key, headers.get(key));
						}
					}
				}
			} else if (method.equals("POST") || method.equals("PUT")) {
				//If there is an InputStream of a file set then create a multipart request.
				if ((fileInputStream!=null) && (fileName!=null) && (fileKey!=null)) {	
					//Create the HTTP POST or PUT object.
					if (method.equals("POST")) {
						httpPost = new HttpPost(url);
					} else if (method.equals("PUT")) {
						httpPut = new HttpPut(url);
					}
					//Create the request entity and add the parameters and the file.
					MultipartEntity reqEntity = new MultipartEntity();
					//Add parameters if supplied.
					if (getParameters() != null) {
						Set<String> keySet = getParameters().keySet();
						Iterator<String> keyIterator = keySet.iterator();
						while (keyIterator.hasNext()) {
							String key = keyIterator.next();
							Object value = getParameters().get(key);
							if (value != null) {
								if (value.getClass()==String.class) {
									// Only String and Double values go into this multipart;
									// Strings use the configured charset, Doubles the StringBody
									// default.
									StringBody stringBody = new StringBody((String)value, Charset.forName(encoding));
									reqEntity.addPart(key, stringBody);
								} else if (value.getClass()==Double.class) {
									StringBody stringBody = new StringBody(String.valueOf((Double)value));
									reqEntity.addPart(key, stringBody);
								} 																
							}						
						}
					}
					//Add the file as inputstream to a ByteArrayBody.
					ContentBody fb = new ByteArrayBody(getByteArrayFromByteArrayInputStream(fileInputStream), fileName);
					reqEntity.addPart(fileKey, fb);
					reqEntity.isRepeatable();
					//Add headers to the POST/PUT object.
					if (headers!=null) {
						Iterator<String> headerIterator = headers.keySet().iterator();
						if (headerIterator!=null) {
							while (headerIterator.hasNext()) {
								String key = headerIterator.next();
								if (method.equals("POST")) {
									httpPost.addHeader(key, headers.get(key));
								} else if (method.equals("PUT")) {
									httpPut.addHeader(key, headers.get(key));
								}
							}
						}
					}
					//Set the HTTP POST or PUT entity.
					if (method.equals("POST")) {
						httpPost.setEntity(reqEntity);
					} else if (method.equals("PUT")) {
						httpPut.setEntity(reqEntity);
					}
					
				//Without a file, send a multipart request only if one was asked for.	
				} else if (isMultipart == true) {
					//Create the HTTP POST or PUT object.
					if (method.equals("POST")) {
						httpPost = new HttpPost(url);
					} else if (method.equals("PUT")) {
						httpPut = new HttpPut(url);
					}
					//Create the request entity and add the parameters.
					MultipartEntity reqEntity = new MultipartEntity();
					//Add parameters if supplied.
					if (getParameters() != null) {
						Set<String> keySet = getParameters().keySet();
						Iterator<String> keyIterator = keySet.iterator();
						while (keyIterator.hasNext()) {
							String key = keyIterator.next();
							Object value = getParameters().get(key);
							if (value != null) {
								if (value.getClass()==String.class) {
									// Unlike the file path, keys and values are URL-encoded inside
									// the parts here.
									StringBody stringBody = new StringBody(URLEncoder.encode((String)value, encoding));
									reqEntity.addPart(URLEncoder.encode(key, encoding), stringBody);
								} else if (value.getClass()==Integer.class) {
									StringBody stringBody = new StringBody(URLEncoder.encode(String.valueOf((Integer)value), encoding));
									reqEntity.addPart(URLEncoder.encode(key, encoding), stringBody);
								} else if (value.getClass()==Double.class) {
									StringBody stringBody = new StringBody(String.valueOf((Double)value));
									reqEntity.addPart(key, stringBody);
								} else if (value.getClass()==Date.class) {
									Date date = (Date)value;
									// Formatted as yyyy-MM-dd in the JVM default time zone.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									StringBody stringBody = new StringBody(String.valueOf(sdf.format(date)));
									reqEntity.addPart(URLEncoder.encode(key, encoding), stringBody);
								} else if (value.getClass()==ArrayList.class) {
									// Each non-empty String item becomes its own part named key
									// plus the encoded index, e.g. key "tags" at index 2 gives
									// "tags%5B2%5D"; skipped items still use up an index, so
									// indices can have gaps.
									ArrayList list = (ArrayList)value;
									if (list!=null) {
										int listSize = list.size();
										for (int a = 0; a < listSize; a++) {
											Object itemObject = list.get(a);
											if (itemObject!=null) {
												if (itemObject.getClass() == String.class) {
													String item = (String)itemObject;
													if (item!=null) {
														if (!item.equals("")) {
															StringBody stringBody = new StringBody(URLEncoder.encode(item, encoding));
															reqEntity.addPart(URLEncoder.encode(key, encoding) + URLEncoder.encode("["+a+"]", encoding), stringBody);
														}
													}
												}
											}
										}
									}
								} else if (value.getClass()==HashMap.class) {
									// Entries are added as top-level parts under their own keys,
									// ignoring the outer key; each value is cast to String.
									HashMap map = (HashMap)value;
									if (map!=null) {
										Iterator<String> mapIterator = map.keySet().iterator();
										while (mapIterator.hasNext()) {
											String mapKey = mapIterator.next();
											StringBody stringBody = new StringBody(URLEncoder.encode((String)map.get(mapKey), encoding));
											reqEntity.addPart(URLEncoder.encode(mapKey, encoding), stringBody);
										}
									}
								}
							}						
						}				
					}
					reqEntity.isRepeatable();
					//Add headers to the POST/PUT object.
					if (headers!=null) {
						Iterator<String> headerIterator = headers.keySet().iterator();
						if (headerIterator!=null) {
							while (headerIterator.hasNext()) {
								String key = headerIterator.next();
								if (method.equals("POST")) {
									httpPost.addHeader(key, headers.get(key));
								} else if (method.equals("PUT")) {
									httpPut.addHeader(key, headers.get(key));
								}
								
							}
						}
					}
					//Set the HTTP POST or PUT entity.
					if (method.equals("POST")) {
						httpPost.setEntity(reqEntity);
					} else if (method.equals("PUT")) {
						httpPut.setEntity(reqEntity);
					}
				} else {
					// Stays null only when presetStringBody is set, which is how the send step
					// below picks between the two bodies.
					String params = null;
					//Add parameters if supplied.
					if (presetStringBody==null) {
						// Builds "k=v&k2=v2"; this path handles String, Integer, Boolean, Date,
						// Long, ArrayList and HashMap, but not Double or Float.
						params = new String();
						
						if (getParameters() != null) {
							Set<String> keySet = getParameters().keySet();
							Iterator<String> keyIterator = keySet.iterator();
							while (keyIterator.hasNext()) {
								String key = keyIterator.next();
								Object value = getParameters().get(key);
								if (value != null) {
									//Check class type of object.
									if (value.getClass()==String.class) {
										params += URLEncoder.encode(key, encoding);
										params += "=";							
										params += URLEncoder.encode((String)value, encoding);
										if (keyIterator.hasNext()) {
											params += "&";
										}
									} else if (value.getClass()==Integer.class) {
										params += URLEncoder.encode(key, encoding);
										params += "=";							
										params += (Integer)value;
										if (keyIterator.hasNext()) {
											params += "&";
										}
									} else if (value.getClass()==Boolean.class) {
										params += URLEncoder.encode(key, encoding);
										params += "=";							
										params += String.valueOf(((Boolean)value)?1:0);
										if (keyIterator.hasNext()) {
											params += "&";
										}
									} else if (value.getClass()==Date.class) {
										Date date = (Date)value;
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										params += URLEncoder.encode(key, encoding);
										params += "=";							
										// Not URL-encoded, since yyyy-MM-dd yields only digits and
										// hyphens.
										params += String.valueOf(sdf.format(date));
										if (keyIterator.hasNext()) {
											params += "&";
										}
									} else if (value.getClass()==Long.class) {
										params += URLEncoder.encode(key, encoding);
										params += "=";							
										params += (Long)value;
										if (keyIterator.hasNext()) {
											params += "&";
										}
									} else if (value.getClass()==ArrayList.class) {
										ArrayList list = (ArrayList)value;
										if (list!=null) {
											int listSize = list.size();
											for (int a = 0; a < listSize; a++) {
												Object itemObject = list.get(a);
												if (itemObject!=null) {
													if (itemObject.getClass() == String.class) {
														String item = (String)itemObject;
														if (item!=null) {
															if (!item.equals("")) {
																params += URLEncoder.encode(key, encoding);
																params += URLEncoder.encode("["+a+"]", encoding);
																params += "=";
																params += URLEncoder.encode(item, encoding);
																// "&" follows each item except the last index; after
																// the last it follows only if another key comes
																// next. List ["a","b"] under "t" then key "k" gives
																// "t%5B0%5D=a&t%5B1%5D=b&k=...".
																int iteratorPosition = listSize-1;
																if ((iteratorPosition>0) && (a<iteratorPosition)) {
																	params += "&";
																} else if (keyIterator.hasNext()) {
																	params += "&";
																}
															}
														}
													}
												}
											}
										}
									} else if (value.getClass()==HashMap.class) {
										HashMap map = (HashMap)value;
										if (map!=null) {
											Iterator<String> mapIterator = map.keySet().iterator();
											while (mapIterator.hasNext()) {
												String mapKey = mapIterator.next();
												params += URLEncoder.encode(mapKey, encoding);
												params += "=";							
												params += URLEncoder.encode((String)map.get(mapKey), encoding);
												// Map entries are flattened into the body; a
												// separator follows if either this map or the outer
												// map has more entries.
												if (mapIterator.hasNext() || keyIterator.hasNext()) {
													params += "&";
												}
											}
										}
									}
								}						
							}				
						}
					}
					if (method.equals("POST")) {
						httpPost = new HttpPost(url);
					} else if (method.equals("PUT")) {
						httpPut = new HttpPut(url);
						System.out.println("HTTP PUT URL: " + url);
					}
					
					// The signature covers exactly the body string being sent plus the URL; a
					// preset body is sent without signing.
					if (method.equals("POST")) {
						if (params!=null) {
							generateSHA1FromString(params, url, "POST");
							httpPost.setEntity(new StringEntity(params));
						} else if (presetStringBody!=null) {
							httpPost.setEntity(new StringEntity(presetStringBody));
						}
					} else if (method.equals("PUT")) {
						if (params!=null) {
							generateSHA1FromString(params, url, "PUT");
							httpPut.setEntity(new StringEntity(params));
						} else if (presetStringBody!=null) {
							httpPut.setEntity(new StringEntity(presetStringBody));
						}	
					}
					
					//Add headers to the POST/PUT object.
					if (headers!=null) {
						Iterator<String> headerIterator = headers.keySet().iterator();
						if (headerIterator!=null) {
							while (headerIterator.hasNext()) {
								String key = headerIterator.next();
								if (method.equals("POST")) {
									httpPost.addHeader(key, headers.get(key));
								} else if (method.equals("PUT")) {
									httpPut.addHeader(key, headers.get(key));
								}
							}
						}
					}
				}
			}
			//Add preemptive basic authentication if enabled.
			if (auth==true) {
				if ((authUsername!=null) && (authPassword!=null)) {
					httpClient.getCredentialsProvider().setCredentials(
					        new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), 
					        new UsernamePasswordCredentials(authUsername, authPassword));
				}
				httpClient.addRequestInterceptor(preemptiveAuth, 0);
			}
			//Send HTTP request.
			if (httpGet!=null) {
				response = httpClient.execute(httpGet);
				System.out.println("HTTP GET: " + httpGet.getRequestLine());
			} else if (httpPost!=null) {
				response = httpClient.execute(httpPost);
				System.out.println("HTTP POST: " + httpPost.getRequestLine());
			} else if (httpPut!=null) {
				response = httpClient.execute(httpPut);
				System.out.println("HTTP PUT: " + httpPut.getRequestLine());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} 
		return response;
	}
	
	/**
	 * Loading with a null stream yields an empty store; the sockets themselves come from the
	 * subclass's own TLS context through its overridden createSocket methods.
	 */
	public static DefaultHttpClient getNewHttpClient() {
	    try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        trustStore.load(null, null);

	        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        // The browser-compatible verifier is also what the subclass calls on layered sockets.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        // Plain http on port 80 and TLS on port 443; other schemes are not registered.
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // Thread-safe pooling manager, though each httpRequest call builds a new one.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        // Any failure while building the custom stack falls back to a client with library
	        // defaults.
	        return new DefaultHttpClient();
	    }
	}
	
	/**
	 * Socket creation is replaced by a TLS context with the platform's default trust managers,
	 * instead of the store passed to super.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {
	    /**
	     * Field initializers run before the constructor body, so a missing TLS provider surfaces
	     * as the constructor's NoSuchAlgorithmException.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");

	    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);

	        // Use the platform's default trust managers.
	        sslContext.init(null, null, null);
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	        // A socket layered over a proxy tunnel is checked against the host, as connectSocket does.
	        getHostnameVerifier().verify(host, sslSocket);
	        return sslSocket;
	    }

	    @Override
	    public Socket createSocket() throws IOException {
	        // Returns an unconnected socket; the superclass connects it later.
	        return sslContext.getSocketFactory().createSocket();
	    }
	}

	/**
	 * Hashes "command|path|body|seconds|secret", where path is url with its host prefix removed; a
	 * GET to path P with empty body at time T hashes "GET|P||T|" plus the secret. The timestamp is
	 * in seconds, so the signature changes each second.
	 */
	public String generateSHA1FromString(String string, String url, String command) {
		String finalString = command + "|" + url.replace("https://quizvote.example/", "") + "|";
		Long timeStamp = System.currentTimeMillis()/1000;
		finalString += string + "|" + timeStamp + "|YOUR_SIGNING_SECRET";
	    try {
	        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
	        // Under ISO-8859-1 each char is one byte, so length() equals the byte count;
	        // characters outside that charset are encoded as '?'.
	        crypt.update(finalString.getBytes("iso-8859-1"), 0, finalString.length());
	        String sha1 = convertToHex(crypt.digest());
	        
	        // Creates the map if absent and writes into the shared map, replacing any earlier
	        // timestamp and signature.
	        HashMap<String, String> headers = getHeaders();
	        if (headers==null) {
	        	headers = new HashMap<String, String>();
	        }
	        headers.put("X-Mentometer-Timestamp", timeStamp.toString());
	        headers.put("X-Mentometer-Signature", sha1);
	        setHeaders(headers);
	        
	        return sha1;
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    // Returned on digest or charset failure; headers are left unchanged then.
	    return null;
	}
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first; a 20-byte SHA-1 digest gives 40
	 * characters.
	 */
	private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        
        for (int i = 0; i < data.length; i++) { 
            // Masking after the shift drops sign extension, so byte 0xF0 (negative in Java) yields
            // 15, not a large int.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            
            // Runs twice per byte: two_halfs is 0 on the first pass and 1 on the second; byte 0x3F
            // gives "3" then "f".
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                	buf.append((char) ('a' + (halfbyte - 10)));
                }
                    
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        
        return buf.toString();
    } 
	
	/**
	 * Reads all remaining bytes in one call, which a ByteArrayInputStream serves in full, then
	 * resets to the mark (the start unless mark was called) so the stream can be read again.
	 */
	public byte[] getByteArrayFromByteArrayInputStream(ByteArrayInputStream bais) {
		byte[] array = new byte[bais.available()];
	    try {
			bais.read(array);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    bais.reset();
	    return array;
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public String getResource() {
		return resource;
	}
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}
	public Map<String, Object> getParameters() {
		return parameters;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getMethod() {
		return method;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	public void setFileInputStream(ByteArrayInputStream fileInputStream) {
		this.fileInputStream = fileInputStream;
	}
	public ByteArrayInputStream getFileInputStream() {
		return fileInputStream;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	public String getFileKey() {
		return fileKey;
	}
	public void setMultipart(boolean isMultipart) {
		this.isMultipart = isMultipart;
	}
	public boolean isMultipart() {
		return isMultipart;
	}
	public void setAuthUsername(String authUsername) {
		// Setting a username is what enables auth; setAuthPassword alone does not.
		this.authUsername = authUsername;
		this.auth = true;
	}
	public String getAuthUsername() {
		return authUsername;
	}
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	public String getAuthPassword() {
		return authPassword;
	}
	public String getPresetStringBody() {
		return presetStringBody;
	}
	/**
	 * Applies only to the non-multipart POST/PUT path; GET and both multipart paths ignore it.
	 */
	public void setPresetStringBody(String presetStringBody) {
		this.presetStringBody = presetStringBody;
	}
}
