/*
 * Mutable record for one alert-list entry. It holds ids, the function name, text, display name,
 * type, kind, main kind and a repeat flag. It also has three counters, count, fold and
 * foldCompany, which the constructor sets to 0 and which callers change only through setters.
 */
package de.miritec.wws1;

public class C_alert_list_data_adapter {
    private String id;
    private String function;
    private String text;
    private String name;
    private Integer type;           // Nachricht (0), Benachrichtigung (1), Hinweis (2)
    private Integer kind;
    /**
     * Starts at 0.
     */
    private Integer count;
    /**
     * fold and foldCompany start at 0 and change only through their setters.
     */
    private Integer fold;
    private Integer foldCompany;
    private boolean repeat;
    private String IDComp_tech;
    private Integer mainKind;       // Hauptart
    private String IDCompany_of_mandant;


    /**
     * The int arguments are boxed into the Integer fields, so a new entry never holds null there.
     */
    public C_alert_list_data_adapter(String id, String function, String text, String name, int type, int kind, boolean repeat,
                                     String IDComp_tech, int mainKind, String IDCompany_of_mandant) {
        this.id = id;
        this.function = function;
        this.text = text;
        this.name = name;
        this.type = type;
        this.kind = kind;
        this.count = 0;
        this.fold = 0;
        this.foldCompany = 0;
        this.repeat = repeat;
        this.IDComp_tech = IDComp_tech;
        this.mainKind = mainKind;
        this.IDCompany_of_mandant = IDCompany_of_mandant;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKind() {
        return kind;
    }

    /**
     * setkind and setKind both assign kind; they differ only in the name's case.
     */
    public void setkind(Integer kind) {
        this.kind = kind;
    }

    public Integer getFold() {
        return fold;
    }

    public void setFold(Integer fold) {
        this.fold = fold;
    }

    public Integer getFoldCompany() {
        return foldCompany;
    }

    public void setFoldCompany(Integer foldCompany) {
        this.foldCompany = foldCompany;
    }

    /**
     * Unboxes count, so it throws NullPointerException if setCount(Integer) was given null.
     */
    public int getCount() {
        return count;
    }

    /**
     * setCount(5) binds to this int overload; setCount(Integer) below stores the same field and
     * also accepts null.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    /**
     * Accepts null, which getCount then cannot unbox.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getIDComp_tech() {
        return IDComp_tech;
    }

    public void setIDComp_tech(String IDComp_tech) {
        this.IDComp_tech = IDComp_tech;
    }

    public Integer getMainKind() {
        return mainKind;
    }

    public void setMainKind(Integer mainKind) {
        this.mainKind = mainKind;
    }

    public String getIDCompany_of_mandant() {
        return IDCompany_of_mandant;
    }

    public void setIDCompany_of_mandant(String IDCompany_of_mandant) {
        this.IDCompany_of_mandant = IDCompany_of_mandant;
    }
}
