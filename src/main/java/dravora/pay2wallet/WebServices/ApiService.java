/*
 * Declares the server endpoints as a Retrofit interface. Each method posts its HashMap as
 * form-urlencoded fields to a path resolved against the Retrofit base URL and returns an unstarted
 * Call. Gson converts the JSON body into the shared NewResponseModel, so each screen has to read
 * that same model in its own way.
 */
package dravora.pay2wallet.WebServices;

import dravora.pay2wallet.Models.NewResponseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime from these annotations; nothing is sent until the
 * returned Call is enqueued or executed.
 */
public interface ApiService {

    /*---------------------------------------- Login  ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/login")
    Call<NewResponseModel> requestLogin(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Register 1  ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/validatePhone")
    Call<NewResponseModel> requestVerifyMobile(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Register 2  ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/register")
    Call<NewResponseModel> requestSignup(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Reset Password  ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/resetPassword")
    Call<NewResponseModel> requestResetPassword(@FieldMap HashMap<String, String> param);

    /**
     * A separate endpoint from api/resetPassword above: CallApi sends this one from
     * ResetPasswordActivity and the reset one from NewPasswordActivity.
     */
    @FormUrlEncoded
    @POST("api/changePassword")
    Call<NewResponseModel> requestChangePassword(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Service List  ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/gettodayServiceList")
    Call<NewResponseModel> requestTodayList(@FieldMap HashMap<String, String> param);

    /**
     * Returns the same NewResponseModel as the today list; CallApi sends the result of this call
     * to HistoryFragment.
     */
    @FormUrlEncoded
    @POST("api/getoldServiceList")
    Call<NewResponseModel> requestOldList(@FieldMap HashMap<String, String> param);

    /**
     * CallApi sends the result of this call to UpcomingFragment through the matching
     * requestSeviceList overload.
     */
    @FormUrlEncoded
    @POST("api/upcomingServiceList")
    Call<NewResponseModel> requestUpcomingList(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Update Services ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/createService/")
    Call<NewResponseModel> requestSaveService(@FieldMap HashMap<String, String> param);

    /**
     * These two paths end with a slash, unlike the others, so the request URL keeps that trailing
     * slash when Retrofit resolves it against the base URL.
     */
    @FormUrlEncoded
    @POST("api/updateService/")
    Call<NewResponseModel> requestUpdateService(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Job List ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/servicesList")
    Call<NewResponseModel> requestSeviceList(@FieldMap HashMap<String, String> param);

    /**
     * Sent through CallApi.requestSaveJob, whose result goes to ServicesFragment.responceSaveJob.
     */
    @FormUrlEncoded
    @POST("api/saveJob")
    Call<NewResponseModel> requestSaveJob(@FieldMap HashMap<String, String> param);

    /*---------------------------------------- Update Profile ----------------------------------------*/

    @FormUrlEncoded
    @POST("api/updateProfile")
    Call<NewResponseModel> requestUpdateProfile(@FieldMap HashMap<String, String> param);
}
