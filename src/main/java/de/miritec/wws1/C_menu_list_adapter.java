package de.miritec.wws1;

/**
 * One row of MenuActivity's list: menu_pos is the entry number (1..8) that picks its text, icon
 * and action; the two texts are carried as given (MenuActivity passes "").
 */
public class C_menu_list_adapter {

	public int menu_pos;
	public String menu_text;
	public String menu_text_analysis;

	public C_menu_list_adapter(int menu_pos, String menu_text, String menu_text_analysis) {
		this.menu_pos = menu_pos;
		this.menu_text = menu_text;
		this.menu_text_analysis = menu_text_analysis;
	}
}
