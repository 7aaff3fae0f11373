/*
 * Runs each server request on behalf of one screen. A method opens a shared progress dialog and
 * enqueues the matching ApiService call. When the callback arrives it hides the dialog, then
 * passes a non-null NewResponseModel to that screen's responce method, or toasts the HTTP reason
 * phrase when the body is null. Network, timeout and parse failures are logged and shown as the
 * server_not_responding string. Each overload is typed to one activity or fragment class and its
 * handler, and the only mutable state is the progress field, shared by every request made through
 * one instance.
 */
package dravora.pay2wallet.WebServices;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import dravora.pay2wallet.Activity.AddNewCardActivity;
import dravora.pay2wallet.Activity.EditService;
import dravora.pay2wallet.Activity.ForgotPassword;
import dravora.pay2wallet.Activity.LoginActivity;
import dravora.pay2wallet.Activity.NewPasswordActivity;
import dravora.pay2wallet.Activity.ResetPasswordActivity;
import dravora.pay2wallet.Activity.SignupActivity;
import dravora.pay2wallet.Fragments.HistoryFragment;
import dravora.pay2wallet.Fragments.ProfileFragment;
import dravora.pay2wallet.Fragments.ServicesFragment;
import dravora.pay2wallet.Fragments.UpcomingFragment;
import dravora.pay2wallet.Helper.ApiConstant;
import dravora.pay2wallet.Models.NewResponseModel;
import dravora.pay2wallet.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each instance builds its own Gson, OkHttp client and Retrofit in field initializers when it is
 * created; after that, only the dialog field changes.
 */
public class CallApi {

    /**
     * Lenient mode lets Gson accept JSON that strict mode rejects, transient fields are skipped,
     * and HTML escaping is off; this is the instance handed to the Retrofit converter.
     */
    Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .setLenient()
            .create();
    private Gson getGson = new Gson();

    /**
     * With 120 seconds each for connecting and reading, a stalled request can keep the
     * non-cancelable dialog on screen for minutes before onFailure runs.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * Retrofit requires BASE_URL to end with a slash; otherwise build throws, and constructing
     * CallApi fails with it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ApiConstant.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    /**
     * The generated ApiService proxy through which every request method below sends its call.
     */
    ApiService service = retrofit.create(ApiService.class);

    /**
     * Null means no dialog is showing; dialogShow and dialogHide rely on this to keep at most one
     * dialog per instance.
     */
    private ProgressDialog progress;

    public void dialogShow(Context context) {

        // If a dialog is already up, the call does nothing, even when a different context is
        // passed, so overlapping requests share the first dialog.
        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setMessage("Please Wait");
            // Not cancelable, so the back button cannot close it; only dialogHide removes it, and
            // every callback path below calls dialogHide.
            progress.setCancelable(false);
            progress.show();
        }
    }

    public void dialogHide() {

        // Clearing the field after dismiss lets the next dialogShow build a new dialog and makes a
        // second dialogHide do nothing.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Description : Add Services Api Calling
     */

    public void requestSaveService(final AddNewCardActivity context, HashMap<String, String> param) {
        // The dialog is shown before enqueue so that it covers the whole request; enqueue returns
        // at once, and on Android Retrofit delivers the callback on the main thread.
        dialogShow(context);

        service.requestSaveService(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                // Hiding first means the dialog is gone even if the screen's handler throws.
                dialogHide();
                // Retrofit gives a null body for non-2xx responses, so a 500, for example, ends in
                // a toast of the HTTP reason phrase instead of reaching the screen's handler.
                if (response.body() != null) {
                    context.responceSaveService(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                // onFailure also receives timeouts and Gson conversion errors, not just lost
                // connections; the cause is only logged, and the user sees one fixed message.
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Update Services Api Calling
     */

    public void requestUpdateService(final EditService context, HashMap<String, String> param) {
        // The same show, enqueue, hide and dispatch flow as requestSaveService, with the result
        // going to EditService.responceUpdateService.
        dialogShow(context);

        service.requestUpdateService(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceUpdateService(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Save Job Api Calling
     */

    public void requestSaveJob(final ServicesFragment fragment, HashMap<String, String> param) {
        // The activity is kept for the failure message, which may come after the fragment is detached.
        final Context activity = fragment.getActivity();
        // Calls getActivity() again; it returns the same value captured just above, since nothing
        // runs in between.
        dialogShow(fragment.getActivity());

        service.requestSaveJob(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    fragment.responceSaveJob(response.body());
                } else {
                    fragment.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                fragment.customToast(activity.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Login Api Calling
     */

    public void requestLogin(final LoginActivity context, HashMap<String, String> param) {
        // The login result reaches LoginActivity.responceLogin only when the server returned a
        // body.
        dialogShow(context);

        service.requestLogin(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceLogin(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Verify Mobile Reset Api Calling
     */

    public void requestVerifyMobile(final ForgotPassword context, HashMap<String, String> param) {
        // Shares the api/validatePhone endpoint with the SignupActivity overload below; Java picks
        // the overload from the static type of the first argument.
        dialogShow(context);

        service.requestVerifyMobile(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceVerifyMobile(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Forget Password Reset Api Calling
     */

    public void requestForgotPassword(final NewPasswordActivity context, HashMap<String, String> param) {
        dialogShow(context);

        // Posts to api/resetPassword through ApiService.requestResetPassword and reports to
        // NewPasswordActivity.responceResetPassword.
        service.requestResetPassword(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceResetPassword(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Change Password Api Calling
     */

    public void requestChangePassword(final ResetPasswordActivity context, HashMap<String, String> param) {
        dialogShow(context);

        // Posts to api/changePassword, with the result going to
        // ResetPasswordActivity.responceChangePassword.
        service.requestChangePassword(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceChangePassword(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Sign up Api Calling
     */

    public void requestSignup(final SignupActivity context, HashMap<String, String> param) {
        dialogShow(context);

        // Signup posts to api/register; phone validation for the same screen goes through the
        // requestVerifyMobile overload below.
        service.requestSignup(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceSignup(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Verify Mobile Api Calling
     */

    public void requestVerifyMobile(final SignupActivity context, HashMap<String, String> param) {
        dialogShow(context);

        // Uses the same endpoint as the ForgotPassword overload, but the result goes to
        // SignupActivity.responceVerifyMobile.
        service.requestVerifyMobile(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    context.responceVerifyMobile(response.body());
                } else {
                    context.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                context.customToast(context.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Today's Service List Api Calling
     */

    public void requestSeviceList(final ServicesFragment fragment, HashMap<String, String> param, final boolean showDialog) {
        final Context activity = fragment.getActivity();
        // With showDialog false no dialog is opened, yet dialogHide still runs in both callbacks,
        // so it closes any dialog that another request on this instance opened.
        if (showDialog) {
            dialogShow(fragment.getActivity());
        }

        // The three requestSeviceList overloads differ only in fragment type and endpoint; this
        // one fetches the today list for ServicesFragment.
        service.requestTodayList(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    // showDialog is passed back so the fragment knows which mode the call was made
                    // in.
                    fragment.responceSeviceList(response.body(), showDialog);
                } else {
                    fragment.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                fragment.customToast(activity.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Old Service List Api Calling
     */

    public void requestSeviceList(final HistoryFragment fragment, HashMap<String, String> param, final boolean showDialog) {
        final Context activity = fragment.getActivity();
        if (showDialog) {
            dialogShow(fragment.getActivity());
        }

        // Fetches the old list; the result goes to HistoryFragment.responceSeviceList.
        service.requestOldList(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    fragment.responceSeviceList(response.body(), showDialog);
                } else {
                    fragment.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                fragment.customToast(activity.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Upcoming Service List Api Calling
     */

    public void requestSeviceList(final UpcomingFragment fragment, HashMap<String, String> param, final boolean showDialog) {
        final Context activity = fragment.getActivity();
        if (showDialog) {
            dialogShow(fragment.getActivity());
        }

        // Fetches the upcoming list; the result goes to UpcomingFragment.responceSeviceList.
        service.requestUpcomingList(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    fragment.responceSeviceList(response.body(), showDialog);
                } else {
                    fragment.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                fragment.customToast(activity.getString(R.string.server_not_responding));
            }
        });
    }

    /**
     * Description : Update Profile Api Calling
     */
    public void requestUpdateProfile(final ProfileFragment fragment, HashMap<String, String> param) {
        // Unlike the list calls, the profile update always shows the dialog, and it reports to
        // ProfileFragment.responceUpdateProfile.
        final Context activity = fragment.getActivity();
        dialogShow(fragment.getActivity());

        service.requestUpdateProfile(param).enqueue(new Callback<NewResponseModel>() {
            @Override
            public void onResponse(Call<NewResponseModel> call, Response<NewResponseModel> response) {
                dialogHide();
                if (response.body() != null) {
                    fragment.responceUpdateProfile(response.body());
                } else {
                    fragment.customToast(response.message());
                }
            }

            @Override
            public void onFailure(Call<NewResponseModel> call, Throwable t) {
                Log.e("OTH_RES_Error", t.toString());
                dialogHide();
                // As in the other fragment methods, the string is loaded from the captured
                // activity, while the toast goes through the fragment.
                fragment.customToast(activity.getString(R.string.server_not_responding));
            }
        });
    }
}
