/*
 * Keeps small pieces of app state in the default SharedPreferences as JSON strings made by Gson: a
 * first-launch flag, the logged-in user and a remembered user. Each setter serializes its value
 * and commits it at once. Each getter reads its key and deserializes it, returning false or null
 * when parsing throws. A missing key reads as null, so the user getters return null.
 */
package dravora.pay2wallet.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dravora.pay2wallet.Models.UsersModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CommonPreference {

    /**
     * Static and shared by all instances; each setter replaces it with a new editor.
     */
    static SharedPreferences.Editor editor;
    private static String PREF_KEY = "preference";

    public CommonPreference() {
        super();
    }

    /**
     * A missing key gives false: Gson returns null for null input, and unboxing that null into
     * boolean throws inside the try.
     */
    public boolean isFirstTimeLaunch(Context cont) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
        String json = pref.getString("IsFirstTimeLaunch", null);
        Gson gson = new Gson();
        Type type = new TypeToken<Boolean>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return false;
        }

    }

    public void setFirstTimeLaunch(Context mContext, boolean flag) {
        editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(flag);
        editor.putString("IsFirstTimeLaunch", json);
        // commit writes the value on the calling thread before returning.
        editor.commit();

    }

    /**
     * Returns null when no login is stored or the stored JSON fails to parse.
     */
    public UsersModel getLoginSharedPref(Context cont) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
        String json = pref.getString("LOGIN_PREF", null);
        Gson gson = new Gson();
        Type type = new TypeToken<UsersModel>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }

    }

    public void setLoginSharedPref(Context mContext, UsersModel usersModel) {
        editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(usersModel);
        editor.putString("LOGIN_PREF", json);
        editor.commit();

    }

    /**
     * Kept under its own key, separate from the login entry.
     */
    public UsersModel getRememberPref(Context cont) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cont);
        String json = pref.getString("REMEMBER_PREF", null);
        Gson gson = new Gson();
        Type type = new TypeToken<UsersModel>() {
        }.getType();
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }

    }

    public void setRememberPref(Context mContext, UsersModel usersModel) {
        editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(usersModel);
        editor.putString("REMEMBER_PREF", json);
        editor.commit();
    }


}
