/*
 * Row model for one mandant in a client list. It holds the ids and number, the name and its
 * addition, the location and address, four animal/transport booleans, contact indicators, kind
 * codes, coordinates and the sort keys. The 27-argument constructor copies each argument into the
 * field of the same name. Every other method is a plain getter or setter, apart from
 * getMandant_name_compound, which joins the name and its addition for display.
 */
package de.miritec.wws1;

public class C_mandant_list_adapter {
    private String IDComp_tech;
    private String IDMandant;
    private String mandant_nr;
    private String mandant_name;
    private String mandant_name_add;
    private String mandant_loc;
    /**
     * Plain booleans, so these four are never null, unlike the Integer fields below.
     */
    private boolean pig;
    private boolean cow;
    private boolean animals;
    private boolean transport;
    private String subbranch;
    // Suchwort / Sortierung
    private String c_sort_name_company;
    private String c_sort_custom_no;
    private String c_sort_loc;
    private Integer c_sort_hidden_subbranch;    // nur User of Branch
    /**
     * Integer rather than boolean; it can be null if the caller passes null, and unboxing it then
     * throws.
     */
    private Integer isMail;                     // gibt es min. eine Mail
    private Integer isPhone;                    //gibt es min. eine Telefonnummer oder Mobil
    private String hqText;                      // Telefonnummer und/oder Mailtext
    private Integer c_kind;                     // Mandantentyp
    private Integer c_kind_sub;
    /**
     * Coordinates are stored as whole numbers.
     */
    private Integer c_geo_x;
    private Integer c_geo_y;
    private String c_postal_code;
    private String c_adress;
    private String c_country;
    private String c_vvvo;
    /**
     * Integer flag; null is possible and is passed straight through by the getter.
     */
    private Integer c_hasopencomm;


    /**
     * Many neighbouring parameters share a type (runs of String and Integer), so swapping two
     * arguments still compiles; callers must keep this exact order.
     */
    public C_mandant_list_adapter(String IDComp_tech, String IDMandant, String mandant_nr, String mandant_name, String mandant_name_add,
                                  String mandant_loc, boolean pig, boolean cow, boolean animals, boolean transport, String subbranch,
                                  String c_sort_name_company, String c_sort_custom_no, String c_sort_loc, Integer c_sort_hidden_subbranch,
                                  Integer isMail, Integer isPhone, String hqText, Integer c_kind, Integer c_kind_sub, Integer c_geo_x,
                                  Integer c_geo_y, String c_postal_code, String c_adress, String c_country, String c_vvvo, Integer c_hasopencomm) {


        this.IDComp_tech = IDComp_tech;
        this.IDMandant = IDMandant;
        this.mandant_nr = mandant_nr;
        this.mandant_name = mandant_name;
        this.mandant_name_add = mandant_name_add;
        this.mandant_loc = mandant_loc;
        this.pig = pig;
        this.cow = cow;
        this.animals = animals;
        this.transport = transport;
        this.subbranch = subbranch;
        this.c_sort_name_company = c_sort_name_company;
        this.c_sort_custom_no = c_sort_custom_no;
        this.c_sort_loc = c_sort_loc;
        this.c_sort_hidden_subbranch = c_sort_hidden_subbranch;
        this.isMail = isMail;
        this.isPhone = isPhone;
        this.hqText = hqText;
        this.c_kind = c_kind;
        this.c_kind_sub = c_kind_sub;
        this.c_geo_x = c_geo_x;
        this.c_geo_y = c_geo_y;
        this.c_postal_code = c_postal_code;
        this.c_adress = c_adress;
        this.c_country = c_country;
        this.c_vvvo = c_vvvo;
        this.c_hasopencomm = c_hasopencomm;
    }

    public String getIDComp_tech() {
        return IDComp_tech;
    }

    public void setIDComp_tech(String IDComp_tech) {
        this.IDComp_tech = IDComp_tech;
    }

    public String getIDMandant() {
        return IDMandant;
    }

    public void setIDMandant(String IDMandant) {
        this.IDMandant = IDMandant;
    }

    public String getMandant_nr() {
        return mandant_nr;
    }

    public void setMandant_nr(String mandant_nr) {
        this.mandant_nr = mandant_nr;
    }

    public String getMandant_name_compound() {
        // mandant_name_add must not be null or this throws. For example, name "Hof A" with
        // addition "Stall 2" gives "Hof A, Stall 2", and an empty addition gives just "Hof A".
        if (mandant_name_add.isEmpty()) {
            return mandant_name;
        } else {
            return mandant_name + ", " + mandant_name_add;
        }
    }

    public String getMandant_name() {
        return mandant_name;
    }

    public void setMandant_name(String mandant_name) {
        this.mandant_name = mandant_name;
    }

    public String getMandant_name_add() {
        return mandant_name_add;
    }

    public void setMandant_name_add(String mandant_name_add) {
        this.mandant_name_add = mandant_name_add;
    }

    public String getMandant_loc() {
        return mandant_loc;
    }

    public void setMandant_loc(String mandant_loc) {
        this.mandant_loc = mandant_loc;
    }

    /**
     * The boolean getters use a get prefix rather than is.
     */
    public boolean getPig() {
        return pig;
    }

    public void setPig(boolean pig) {
        this.pig = pig;
    }

    public boolean getCow() {
        return cow;
    }

    public void setCow(boolean cow) {
        this.cow = cow;
    }

    public boolean getAnimals() {
        return animals;
    }

    public void setAnimals(boolean animals) {
        this.animals = animals;
    }

    public boolean getTransport() {
        return transport;
    }

    public void setTransport(boolean transport) {
        this.transport = transport;
    }

    public String getSubbranch() {
        return subbranch;
    }

    public void setSubbranch(String subbranch) {
        this.subbranch = subbranch;
    }

    public String getC_sort_name_company() {
        return c_sort_name_company;
    }

    public void setC_sort_name_company(String c_sort_name_company) {
        this.c_sort_name_company = c_sort_name_company;
    }

    public String getC_sort_custom_no() {
        return c_sort_custom_no;
    }

    public void setC_sort_custom_no(String c_sort_custom_no) {
        this.c_sort_custom_no = c_sort_custom_no;
    }

    public String getC_sort_loc() {
        return c_sort_loc;
    }

    public void setC_sort_loc(String c_sort_loc) {
        this.c_sort_loc = c_sort_loc;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Integer getC_sort_hidden_subbranch() {
        return c_sort_hidden_subbranch;
    }

    public void setC_sort_hidden_subbranch(Integer c_sort_hidden_subbranch) {
        this.c_sort_hidden_subbranch = c_sort_hidden_subbranch;
    }

    /**
     * Returns Integer; assigning a null result to an int throws NullPointerException.
     */
    public Integer getIsMail() {
        return isMail;
    }

    public void setIsMail(Integer isMail) {
        this.isMail = isMail;
    }

    public Integer getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(Integer isPhone) {
        this.isPhone = isPhone;
    }

    public String getHqText() {
        return hqText;
    }

    public void setHqText(String hqText) {
        this.hqText = hqText;
    }

    public Integer getC_kind() {
        return c_kind;
    }

    public void setC_kind(Integer c_kind) {
        this.c_kind = c_kind;
    }

    public Integer getC_kind_sub() {
        return c_kind_sub;
    }

    public void setC_kind_sub(Integer c_kind_sub) {
        this.c_kind_sub = c_kind_sub;
    }

    /**
     * Coordinates come back exactly as passed to the constructor or setter.
     */
    public Integer getC_geo_x() {
        return c_geo_x;
    }

    public void setC_geo_x(Integer c_geo_x) {
        this.c_geo_x = c_geo_x;
    }

    public Integer getC_geo_y() {
        return c_geo_y;
    }

    public void setC_geo_y(Integer c_geo_y) {
        this.c_geo_y = c_geo_y;
    }

    public String getC_postal_code() {
        return c_postal_code;
    }

    public void setC_postal_code(String c_postal_code) {
        this.c_postal_code = c_postal_code;
    }

    public String getC_adress() {
        return c_adress;
    }

    public void setC_adress(String c_adress) {
        this.c_adress = c_adress;
    }

    public String getC_country() {
        return c_country;
    }

    public void setC_country(String c_country) {
        this.c_country = c_country;
    }

    public String getC_vvvo() {
        return c_vvvo;
    }

    public void setC_vvvo(String c_vvvo) {
        this.c_vvvo = c_vvvo;
    }

    /**
     * May be null if constructed or set with null.
     */
    public Integer getC_hasopencomm() {
        return c_hasopencomm;
    }

    public void setC_hasopencomm(Integer c_hasopencomm) {
        this.c_hasopencomm = c_hasopencomm;
    }
}
