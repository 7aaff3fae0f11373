/*
 * Plain holder for a user's id, names, mobile, password and s_name; every field but id has a
 * setter, so a screen can change a copy and store it again while id stays as the reply set it.
 */
package dravora.pay2wallet.Models;

/**
 * The logged-in user as the login response sends it. CommonPreference stores it as JSON, and the
 * remember-me record keeps only mobile and password.
 */
public class UsersModel {

    private String id;

    private String fname;

    private String lname;

    private String mobile;

    private String password;

    /**
     * The profile screen's shop field ends up here, as the profile test reads the shop name back
     * through getS_name.
     */
    private String s_name;

    public String getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }
}
