/*
 * Validates a user by sending a PUT with no body to the validate-user URL and reading a message
 * code from the JSON reply. execute dispatches Login to login, which reports the HTTP status,
 * success, and a Boolean outcome. On success it also copies the message code and description; on
 * failure they are empty strings.
 */
package com.cynebex.icomfort.builder;

import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.CynebexJsonBoolean;
import com.cynebex.icomfort.restapi.CynebexRequestLogin;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

public class LoginBuilder extends BaseBuilder implements
	ICynebexWebRequestDelegate {

	/**
	 * Either code, compared ignoring case, makes the Boolean entity true.
	 */
	private static final String VALIDATE_USER_SUCCESS = "SUCCESS";
	private static final String VALIDATE_USER_NOT_FOUND = "USER_NOT_FOUND";

	public enum WebRequestTypeLogin implements ICynebexWebRequestType {
		
		Login("Login");
		
		String enumValue;
		
		private WebRequestTypeLogin(String value) {
			enumValue = value;
		}
		
	}
	

	private CynebexWebResult<Boolean> login(CynebexRequestLogin cignaRequestLogin) {
		// The body is null, so the request reaches the server only through the URL built from the
		// login request.
		HttpResult httpResult = httpHelper.putString(
				CynebexUrlBuilder.getValidateUserUrl(cignaRequestLogin), null);
		
		CynebexWebResult<Boolean> webResult = new CynebexWebResult<Boolean>();
		webResult.statusCode = httpResult.statusCode;
		
		webResult.successful = isResultSuccesfull(httpResult);	
		
		JsonBuilder jBuilder = new JsonBuilder();
		// On success, a msg_code of "success" or "USER_NOT_FOUND" gives true, and any other code
		// gives false. A failed HTTP call gives null, so callers must check successful before
		// unboxing.
		webResult.entity = isResultSuccesfull(httpResult) ? jBuilder.getEntityForJson(
									httpResult.result,CynebexJsonBoolean.class).msg_code
									.equalsIgnoreCase(VALIDATE_USER_SUCCESS)||jBuilder.getEntityForJson(
											httpResult.result,CynebexJsonBoolean.class).msg_code
											.equalsIgnoreCase(VALIDATE_USER_NOT_FOUND) : null;

		// Empty strings on failure let callers compare msg_code and msg_desc without a null check.
		webResult.msg_code = isResultSuccesfull(httpResult) ?jBuilder.getEntityForJson(
		                            		httpResult.result,CynebexJsonBoolean.class).msg_code :"";
			
		webResult.msg_desc = isResultSuccesfull(httpResult) ?jBuilder.getEntityForJson(
								            httpResult.result,CynebexJsonBoolean.class).msg_desc :"";

		return webResult;
	}

	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest) {
		
		super.preExecute();
		CynebexWebResult<T> webResult = null;
		
		// The request type must be a WebRequestTypeLogin, or this cast throws ClassCastException.
		switch ((WebRequestTypeLogin) webRequest.requestType) {
		

		case Login:
			webResult = (CynebexWebResult<T>) login((CynebexRequestLogin) webRequest);
			break;

		// This branch logs and leaves webResult null; Login is the only constant, so a
		// WebRequestTypeLogin never reaches it.
		default:
			MMLogger.logError(null, "iComfort", "Exception occured in executing " + webRequest.requestType.toString());
			break;
		}
		
		return webResult;
	}

}
