/*
 * Holds one bike service record as Gson parses it from the server's JSON. Each field is bound to a
 * JSON key through @SerializedName, and several Java names differ from their keys (name from
 * bike_owner, service_date from bike_next_service_date), so a change of JSON key belongs in the
 * annotation, not the field name. The class has only plain getters and setters plus a toString for
 * logging, with no validation or derived values.
 */
package dravora.pay2wallet.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields directly by reflection, so a key missing from the JSON leaves its field at
 * the Java default: 0 for the int fields and null for the String ones.
 */
public class ServicesModel {

    @SerializedName("s_id")
    private int id;

    /**
     * Mapped from w_s_id, not from a key named user_id; Gson matches on the key in the annotation,
     * never on the field name.
     */
    @SerializedName("w_s_id")
    private int user_id;

    @SerializedName("bike_owner")
    private String name;

    @SerializedName("bike_owner_mobile")
    private String mobile;

    @SerializedName("bike_no")
    private String bike_no;

    @SerializedName("bike_company")
    private String bike_company;

    @SerializedName("bike_model")
    private String bike_model;

    /**
     * Odometer readings are kept as text, so comparing bike_km with bike_next_km needs parsing by
     * the caller.
     */
    @SerializedName("bike_km")
    private String bike_km;

    @SerializedName("bike_next_km")
    private String bike_next_km;

    /**
     * The next service date is a raw string, separate from s_date, and no date format is enforced
     * here.
     */
    @SerializedName("bike_next_service_date")
    private String service_date;

    /**
     * Amount and status are ints, so Gson needs a whole number here; a fractional value such as
     * 12.5 makes parsing of the whole response fail.
     */
    @SerializedName("amount")
    private int amount;

    @SerializedName("status")
    private int status;

    @SerializedName("s_date")
    private String s_date;

    @SerializedName("created")
    private String created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBike_no() {
        return bike_no;
    }

    public void setBike_no(String bike_no) {
        this.bike_no = bike_no;
    }

    public String getBike_company() {
        return bike_company;
    }

    public void setBike_company(String bike_company) {
        this.bike_company = bike_company;
    }

    public String getBike_model() {
        return bike_model;
    }

    public void setBike_model(String bike_model) {
        this.bike_model = bike_model;
    }

    public String getBike_km() {
        return bike_km;
    }

    public void setBike_km(String bike_km) {
        this.bike_km = bike_km;
    }

    public String getBike_next_km() {
        return bike_next_km;
    }

    public void setBike_next_km(String bike_next_km) {
        this.bike_next_km = bike_next_km;
    }

    public String getService_date() {
        return service_date;
    }

    public void setService_date(String service_date) {
        this.service_date = service_date;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getS_date() {
        return s_date;
    }

    public void setS_date(String s_date) {
        this.s_date = s_date;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Override
    public String toString() {
        return "ServicesModel{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", bike_no='" + bike_no + '\'' +
                ", bike_company='" + bike_company + '\'' +
                ", bike_model='" + bike_model + '\'' +
                ", bike_km='" + bike_km + '\'' +
                ", service_date='" + service_date + '\'' +
                ", amount=" + amount +
                ", status=" + status +
                ", s_date='" + s_date + '\'' +
                ", created='" + created + '\'' +
                '}';
    }
}
