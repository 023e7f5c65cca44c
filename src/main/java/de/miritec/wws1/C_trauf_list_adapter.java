/*
 * Carries one list row that combines a mandant's identity and location, contact flags, a remark,
 * kind and open-communication codes, and one communication's ids, HTML, check type, text, dates
 * and write status. The constructor fills every field, and each getter and setter reads or
 * replaces one field without checks.
 */
package de.miritec.wws1;

public class C_trauf_list_adapter {
	private String IDMandant;
	private String IDComp_tech;
	private String mandant_name;
	private String mandant_loc;

	/**
	 * The numeric fields are Integer, not int, so a row built from missing values can hold null,
	 * and callers that unbox them must check first.
	 */
	private Integer isMail;
	private Integer isPhone;
	private String bemerkung;
	private Integer c_kind;
	private Integer c_kind_sub;
	private Integer c_hasopencomm;

	private String ID_com_tech;
	private String ID_com;
	private String com_HTML;
	private String com_CheckTyp;
	private String text;
	private String dateShort;
	private String date;
	private Integer status_write;


	/**
	 * Argument order differs from field order: the technical company id comes first and the
	 * mandant id second, so swapping these two String arguments compiles but stores them in the
	 * wrong fields.
	 */
	public C_trauf_list_adapter(String IDComp_tech,
								 String IDMandant,
								 String mandant_name,
								 String mandant_loc,

								 Integer isMail,
								 Integer isPhone,

								 String bemerkung,
								 Integer c_kind,
								 Integer c_kind_sub,
								 Integer c_hasopencomm,

								 String ID_com_tech,
								 String ID_com,
								 String com_HTML,
								 String com_CheckTyp,
								 String text,
								 String dateShort,
								 String date,
								 Integer status_write)
	{
		// Plain assignments only; no argument is validated or defaulted, so nulls pass straight
		// into the fields.
		this.IDComp_tech = IDComp_tech;
		this.IDMandant = IDMandant;
		this.mandant_name = mandant_name;
		this.mandant_loc = mandant_loc;

		this.isMail = isMail;
		this.isPhone = isPhone;

		this.bemerkung = bemerkung;
		this.c_kind = c_kind;
		this.c_kind_sub = c_kind_sub;
		this.c_hasopencomm = c_hasopencomm;

		this.ID_com_tech = ID_com_tech;
		this.ID_com = ID_com;
		this.com_HTML = com_HTML;
		this.com_CheckTyp = com_CheckTyp;
		this.text = text;
		this.dateShort = dateShort;
		this.date = date;
		this.status_write = status_write;
	}

	/**
	 * Getters return the stored reference as is and setters overwrite it, so rows stay mutable
	 * after construction and every holder of the same object sees the change.
	 */
	public String getIDMandant() {
		return IDMandant;
	}

	public void setIDMandant(String IDMandant) {
		this.IDMandant = IDMandant;
	}

	public String getIDComp_tech() {
		return IDComp_tech;
	}

	public void setIDComp_tech(String IDComp_tech) {
		this.IDComp_tech = IDComp_tech;
	}

	public String getMandant_name() {
		return mandant_name;
	}

	public void setMandant_name(String mandant_name) {
		this.mandant_name = mandant_name;
	}

	public String getMandant_loc() {
		return mandant_loc;
	}

	public void setMandant_loc(String mandant_loc) {
		this.mandant_loc = mandant_loc;
	}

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

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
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

	public Integer getC_hasopencomm() {
		return c_hasopencomm;
	}

	public void setC_hasopencomm(Integer c_hasopencomm) {
		this.c_hasopencomm = c_hasopencomm;
	}

	public String getID_com_tech() {
		return ID_com_tech;
	}

	public void setID_com_tech(String ID_com_tech) {
		this.ID_com_tech = ID_com_tech;
	}

	public String getID_com() {
		return ID_com;
	}

	public void setID_com(String ID_com) {
		this.ID_com = ID_com;
	}

	/**
	 * com_HTML and com_CheckTyp are kept as plain strings; nothing here parses or escapes the
	 * HTML.
	 */
	public String getCom_HTML() {
		return com_HTML;
	}

	public void setCom_HTML(String com_HTML) {
		this.com_HTML = com_HTML;
	}

	public String getCom_CheckTyp() {
		return com_CheckTyp;
	}

	public void setCom_CheckTyp(String com_CheckTyp) {
		this.com_CheckTyp = com_CheckTyp;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDateShort() {
		return dateShort;
	}

	public void setDateShort(String dateShort) {
		this.dateShort = dateShort;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * May return null when the row was built with a null status_write, unlike the int-based
	 * constructor of the report adapter.
	 */
	public Integer getStatus_write() {
		return status_write;
	}

	public void setStatus_write(Integer status_write) {
		this.status_write = status_write;
	}
}
