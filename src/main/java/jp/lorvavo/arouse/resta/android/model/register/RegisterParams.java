/*
 * Holds sign-up input for a new user, built either from an email alone or from Facebook user JSON,
 * then adjusted through setters. The JSON constructor turns the data into a Gson Map and reads id,
 * name, birthday, picture, email and gender from it. The object is Serializable, but the Bitmap
 * picture is transient and is not written out.
 */
package jp.lorvavo.arouse.resta.android.model.register;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.model.Gender;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.json.JSONObject;

public class RegisterParams implements Serializable {

    private String facebookId;
    private String name;
    private Date birthday;

    private Gender gender;
    private String pictureUrl;
    private String email;
    /**
     * Because picture is transient, it is null after deserialization and must be set again with
     * setPicture.
     */
    private transient Bitmap picture;
    private String password;
    private String confirmationPassword;
    private boolean isCheckTram;

    /**
     * コンストラクタ
     */
    public RegisterParams(String email) {
        // Email-only registration: every other field starts empty, gender defaults to OTHER and
        // isCheckTram defaults to false.
        this.facebookId = null;
        this.name = null;
        this.birthday = null;
        this.gender = Gender.OTHER;
        this.pictureUrl = null;
        this.email = email;
        this.picture = null;
        this.password = null;
        this.confirmationPassword = null;
        this.isCheckTram = false;
    }

    /**
     * コンストラクタ Facebookのユーザー情報のJSON Objectを指定する
     */
    public RegisterParams(JSONObject facebookUserData) {

        // Gson parses the JSON into nested Maps, so nested objects come back as Map and booleans
        // as Boolean. The casts below rely on this.
        final Map facebookUser = new Gson().fromJson(facebookUserData.toString(), Map.class);

        this.facebookId = (String) facebookUser.get("id");
        this.name = (String) facebookUser.get("name");

        try {
            // Birthday is expected as month/day/year separated by slashes. If parsing fails, the
            // error is logged and birthday stays null.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.JAPANESE);
            this.birthday = sdf.parse((String) facebookUser.get("birthday"));
        } catch (ParseException e) {
            Log.e(RegisterParams.class.getSimpleName(), e.toString());
        }
        Map picture = (Map) ((Map) facebookUser.get("picture")).get("data");
        Boolean isSilhouette = (Boolean) picture.get("is_silhouette");
        // When the silhouette flag is true, no profile image URL is taken and pictureUrl stays
        // null.
        if (!isSilhouette) {
            this.pictureUrl = (String) picture.get("url");
        }
        this.email = (String) facebookUser.get("email");
        String jsonGender = (String) facebookUser.get("gender");
        // Gender is matched on the Japanese strings for male and female; any other value falls
        // back to OTHER.
        if (TextUtils.equals("男性", jsonGender)) {
            this.gender = Gender.MALE;
        } else if (TextUtils.equals("女性", jsonGender)) {
            this.gender = Gender.FEMALE;
        } else {
            this.gender = Gender.OTHER;
        }
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
    public String getEmail() {
        return email;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmationPassword() {
        return confirmationPassword;
    }

    public boolean isCheckTram(){
        return isCheckTram;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmationPassword(String confirmationPassword) {
        this.confirmationPassword = confirmationPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setCheckTram(boolean isCheckTram) {
        this.isCheckTram = isCheckTram;
    }
}
