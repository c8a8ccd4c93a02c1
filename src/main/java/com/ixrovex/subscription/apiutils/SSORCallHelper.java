package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.subscription.models.ConsumerProvider;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.SignOnResponse;
import com.ixrovex.authentication.subscription.models.UpdateResponse;
import com.ixrovex.authentication.subscription.util.HttpClientHelper;
import com.ixrovex.authentication.subscription.util.JsonObjectRequest;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * This class is responsible for helping the caller class with calling functions which call SSOR API endpoints.
 * <p/>
 */
public class SSORCallHelper {

    /**
     * Passed to the listener as the failure message whenever a response body cannot be turned into
     * its model class.
     */
    private static final String parseError = "Error parsing JSON feed";

    /**
     * Returns JSONObject post data comprising of user email, password and optOut flag.
     *
     * @param context  context of the calling activity.
     * @param userId   user id
     * @param password password
     * @param optOut   opt-out flag
     * @return importParams JSONObject
     */
    private static JSONObject generateImportParams(Context context, String userId, String password, boolean optOut) {
        JSONObject importParams = new JSONObject();

        JSONObject consumerCoreProfile = new JSONObject();
        JSONObject products = new JSONObject();
        JSONObject providers = new JSONObject();

        // On a JSONException the object built up to that point is returned, and the call is still
        // sent with it.
        try {
            // building consumerCoreProfile key in importParams
            importParams.put("consumerCoreProfile", consumerCoreProfile);
            consumerCoreProfile.put("email", userId);
            consumerCoreProfile.put("userName", userId);
            // The terms-of-service flag is always sent as "t".
            consumerCoreProfile.put("tos", new String("t"));   //Terms of service flag
            consumerCoreProfile.put("optout", optOut);      //opt out flag

            // building products key in importParams
            importParams.put("products", products);
            // The product code comes from resources, so every consumer created by this build is
            // tied to the same product.
            products.put("code", new String(context.getString(R.string.product_code)));

            // building providers key in importParams
            importParams.put("providers", providers);
            // The provider entry repeats the user id and also carries the password.
            providers.put("email", new String(userId));    //User name
            providers.put("password", new String(password));    //Password
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return importParams;
    }

    /**
     * This method calls the SSOR consumer import endpoint for the given user.
     *
     * @param context          Context of the calling activity.
     * @param requestId        this id will be sent back to user for his identification. (optional)
     * @param serverTime       this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param userEmail        user's email
     * @param userPassword     user's password
     * @param completeListener to know status of the task.
     */
    public static void createConsumer(Context context, final int requestId, String serverTime, String userEmail, String userPassword, final RequestCompletionListener completeListener) {
        // The email goes in the URL and the JSON body, the password in the body alone.
        String url = APIURIFactory.getSSORConsumerImportURL(context, serverTime, userEmail, userPassword);

        // New consumers are always imported with the opt-out flag set to false.
        JSONObject importParams = generateImportParams(context, userEmail, userPassword, false);

        VolleySingleton.getInstance(context).getRequestQueue().add(new JsonObjectRequest(
                url, importParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SignOnResponse signOnResponse = null;
                        try {
                            Gson gson = new Gson();
                            signOnResponse = gson.fromJson(response.toString(), SignOnResponse.class);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            // The completion listener is called from finally, so exactly one
                            // outcome is reported on this path whether Gson succeeds or throws.
                            // Gson returns null for an empty body, and that case is also reported
                            // as parseError.
                            if (signOnResponse == null) {
                                completeListener.onComplete(false, requestId, parseError);
                            } else {
                                completeListener.onComplete(true, requestId, signOnResponse);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage may be null, so listeners must accept a null message on
                        // failure.
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }
        ));
    }

    /**
     * Calls the SSOR endpoint and fetches the server time which can be used both by the caller
     * as well as the server which is used for verification of time sensitive requests.
     *
     * @param context          Context of the calling activity.
     * @param requestId        this id will be sent back to user for his identification. (optional)
     * @param completeListener to know status of the task.
     */
    public static void getServerTime(final Context context, final int requestId, final RequestCompletionListener completeListener) {
        String url = APIURIFactory.getSSORServerTimeURL(context);

        VolleySingleton.getInstance(context).getRequestQueue().add(new JsonObjectRequest(
                Request.Method.GET, url, null,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ServerTimeResponse serverTimeResponse = null;
                        try {
                            Gson gson = new Gson();
                            // Gson works from the text of the already parsed JSONObject, so the
                            // response is parsed twice.
                            serverTimeResponse = gson.fromJson(response.toString(), ServerTimeResponse.class);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            // A null result means the body did not map to ServerTimeResponse.
                            // Callers must get a server time before any call that takes
                            // serverTime.
                            if (serverTimeResponse != null) {
                                completeListener.onComplete(true, requestId, serverTimeResponse);
                            } else {
                                completeListener.onComplete(false, requestId, parseError);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }
        ));
    }

    /**
     * Authenticates an already created user with the SSOR endpoint.
     *
     * @param context          Context of the calling activity.
     * @param requestId        this id will be sent back to user for his identification. (optional)
     * @param serverTime       this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param userEmail        user's email
     * @param userPassword     user's password
     * @param completeListener to know status of the task.
     */
    public static void authenticate(final Context context, final int requestId, final String serverTime, final String userEmail, final String userPassword, final RequestCompletionListener completeListener) {
        // Unlike the other calls, the URL does not take serverTime. The time and token travel in
        // the form body instead.
        String url = APIURIFactory.getAuthenticateURL(context);

        String partnerToken = "";
        try {
            // The token is derived from the same serverTime that goes out as date_time. Both must
            // therefore come from one getServerTime result, or the two values will not agree.
            partnerToken = HttpClientHelper.md5Hash(serverTime, context.getString(R.string.product_phrase));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An anonymous class may only capture an effectively final local, and partnerToken is
        // reassigned inside the try.
        final String fPartnerToken = partnerToken;

        VolleySingleton.getInstance(context).getRequestQueue().add(new com.android.volley.toolbox.tribune.StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SignOnResponse signOnResponse = null;
                        try {
                            Gson gson = new Gson();
                            signOnResponse = gson.fromJson(response, SignOnResponse.class);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            if (signOnResponse != null) {
                                completeListener.onComplete(true, requestId, signOnResponse);
                            } else {
                                completeListener.onComplete(false, requestId, parseError);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                params.put("password", userPassword);
                // These two flags ask the server to include a login token and an encrypted master
                // id in the SignOnResponse.
                params.put("get_login_token", "true");
                params.put("returnEncryptedMasterId", "true");
                params.put("date_time", serverTime);
                params.put("partner_token", fPartnerToken);
                params.put("product_code", context.getString(R.string.product_code));
                return params;
            }
        });
    }

    /**
     * This method is used to find a user given his email.
     *
     * @param context          Context of the calling activity.
     * @param requestId        this id will be sent back to user for his identification. (optional)
     * @param serverTime       this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param userEmail        user's email
     * @param completeListener to know status of the task.
     */
    public static void findConsumerByEmail(final Context context, final int requestId, final String serverTime, final String userEmail, final RequestCompletionListener completeListener) {
        String url = APIURIFactory.getFindConsumerURL(context, serverTime, userEmail);

        VolleySingleton.getInstance(context).getRequestQueue().add(new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FindConsumerResponse findConsumerResponse = null;
                        try {
                            Gson gson = new Gson();
                            // The body arrives as a raw string here, not as a JSONObject. Anything
                            // that is not valid JSON ends up as parseError.
                            findConsumerResponse = gson.fromJson(response, FindConsumerResponse.class);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            if (findConsumerResponse != null) {
                                // This runs before the listener is told, so the caller sees the
                                // provider name already copied onto the consumer.
                                resolveExtraFields(findConsumerResponse);
                                completeListener.onComplete(true, requestId, findConsumerResponse);
                            } else {
                                completeListener.onComplete(false, requestId, parseError);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }
        ));
    }

    /**
     * This method is used to update the consumer information.
     *
     * @param context           Context of the calling activity.
     * @param requestId         this id will be sent back to user for his identification. (optional)
     * @param serverTime        this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param encryptedMasterId encrypted master id
     * @param email             user's email
     * @param completeListener  to know status of the task.
     */
    public static void updateConsumerInfo(final Context context, final int requestId, final String serverTime, final String encryptedMasterId, String email, final RequestCompletionListener completeListener) {
        // The update fields are built into the URL of a GET request, not sent in a body.
        String url = APIURIFactory.getUpdateConsumerURL(context, serverTime, encryptedMasterId, email);

        VolleySingleton.getInstance(context).getRequestQueue().add(new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UpdateResponse updateResponse = null;
                        try {
                            Gson gson = new Gson();
                            updateResponse = gson.fromJson(response, UpdateResponse.class);
                            // This runs only after the body parsed as an UpdateResponse. The call
                            // is still reported as a success even when a validation message is
                            // shown.
                            showErrorMessage(context, response);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            if (updateResponse != null) {
                                completeListener.onComplete(true, requestId, updateResponse);
                            } else {
                                completeListener.onComplete(false, requestId, parseError);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());

                    }
                }
        ));
    }

    /**
     * Shows the validation error message returned from the update call, if any.
     */

    private static void showErrorMessage(Context context, String response) {
        // A malformed body or a missing object is caught here and only logged. This method never
        // changes the result reported to the listener.
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("validationErrors")) {
                JSONObject validationErrorObject = responseObject.getJSONObject("validationErrors");
                if (validationErrorObject.has("errMsgs")) {
                    String errorMessage = validationErrorObject.getString("errMsgs");
                    // Swaps the placeholder product name in the server text for this app's market
                    // name before it is shown.
                    errorMessage = errorMessage.replace("Default Product Name", context.getString(R.string.market_name));
                    // This needs a thread with a Looper. It is called from the Volley response
                    // listener, which Volley delivers on the main thread by default.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first provider's name onto the consumer. It does nothing when the response, the
     * consumer or the provider list is null or empty. A null or empty name leaves the consumer's
     * own value unchanged.
     */
    private static void resolveExtraFields(FindConsumerResponse findConsumerResponse) {
        if (findConsumerResponse != null) {
            SignOnConsumer signOnConsumer = findConsumerResponse.getConsumer();
            if (signOnConsumer != null) {
                ArrayList<ConsumerProvider> providers = findConsumerResponse.getProviders();
                if (providers != null && providers.size() > 0) {
                    // Only index 0 is used. With providers [A, B], the consumer gets A's name and
                    // B is ignored.
                    String providerName = providers.get(0).getProviderName();
                    if (!TextUtils.isEmpty(providerName)) {
                        signOnConsumer.setProviderName(providerName);
                    }
                }
            }
        }
    }


    /**
     * This method is used to find a user given its encrypted master id.
     *
     * @param context             Context of the calling activity.
     * @param requestId           this id will be sent back to user for his identification. (optional)
     * @param serverTime          this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param encryptedConsumerId encrypted consumer id
     * @param completeListener    to know status of the task.
     */
    public static void findConsumerByEncryptedMasterId(final Context context, final int requestId, final String serverTime, final String encryptedConsumerId, final RequestCompletionListener completeListener) {
        String url = APIURIFactory.getFindConsumerByEncryptedMasterIdURL(context, serverTime, encryptedConsumerId);

        VolleySingleton.getInstance(context).getRequestQueue().add(new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FindConsumerResponse findConsumerResponse = null;
                        try {
                            Gson gson = new Gson();
                            findConsumerResponse = gson.fromJson(response, FindConsumerResponse.class);
                        } catch (JsonParseException jpe) {
                            // reported as a parse error below
                        } finally {
                            if (findConsumerResponse != null) {
                                resolveExtraFields(findConsumerResponse);
                                completeListener.onComplete(true, requestId, findConsumerResponse);
                            } else {
                                completeListener.onComplete(false, requestId, parseError);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }
        ));
    }

    /**
     * Function to Reset password using SSOR API.
     *
     * @param context          Context of the calling activity.
     * @param requestId        this id will be sent back to user for his identification. (optional)
     * @param serverTime       this is the time which is synchronized with the server. Use getServerTime method to initialize this field.
     * @param completeListener to know status of the task.
     */
    public static void forgotPassword(final Context context, final int requestId, final String serverTime, String userEmail, final RequestCompletionListener completeListener) {
        // serverTime goes into the URL. The email, product code and landing page go in the JSON
        // body.
        String url = APIURIFactory.getSSORForgotPasswordURL(context, serverTime);
        JSONObject jsonBody = new JSONObject();
        // If any put fails, the listener is told of the failure here. The request below is still
        // queued with whatever jsonBody holds.
        try {
            jsonBody.put("email", userEmail);
            jsonBody.put("productCode", context.getString(R.string.product_code));
            // This is the page the reset email is set to point at, taken from the same URL factory
            // as the endpoints.
            jsonBody.put("landingPage", APIURIFactory.getResetPasswordLandingPage(context));
        } catch (JSONException je) {
            completeListener.onComplete(false, requestId, "Failed to send forgot password email");
        }
        VolleySingleton.getInstance(context).getRequestQueue().add(new JsonObjectRequest(
                url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw JSON is passed through unparsed, so the caller must read any
                        // fields it needs itself.
                        completeListener.onComplete(true, requestId, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        completeListener.onComplete(false, requestId, error.getMessage());
                    }
                }
        ));
    }
}
