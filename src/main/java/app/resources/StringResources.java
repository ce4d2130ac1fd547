/*
 * Gives each listed name a distinct int id, all drawn from one block of numbers that has a few
 * unused values in it. No code runs here: there are no methods and no instance fields. Because
 * every field is a constant variable, reading one neither needs an instance nor causes this class
 * to be initialized. The class is final and declares no constructor, so Java still supplies an
 * implicit public no-argument constructor, but an object made that way holds no state of its own.
 * Callers should refer to each id by its field name, since its number is fixed only by the field's
 * place in this list.
 */
package app.resources;

/**
 * Holds one int constant per name. Every field is public, static and final with a literal
 * initializer, so each is a compile-time constant: javac copies the number into any class that
 * reads it instead of linking to this field. A changed value here reaches those classes only after
 * they are recompiled too. No two fields share a value. Because they are constant expressions,
 * they can also serve as switch case labels, where two equal values would not compile. Values rise
 * strictly in declaration order. That order is plain character order of the names, with '_' (0x5F)
 * sorting below lowercase letters (0x61 and up) and digits compared one character at a time. The
 * span runs from 2131820544 to 2131821617, which is 1073 apart and so covers 1074 numbers. The
 * 1063 names use 1063 of them, leaving 11 numbers in that range bound to no name here.
 */
public final class StringResources {

	/**
	 * Lowest value in the class; every later entry is larger. The highest, 2131821617, still sits
	 * 15662030 below Integer.MAX_VALUE (2147483647), so all values fit a signed int with no wrap
	 * to negative.
	 */
	public static final int abc_action_bar_home_description = 2131820544;

	/**
	 * Offset 1 from the first value. No number is skipped until code_pruefobjekt (offset 138), so
	 * up to there a field's offset from 2131820544 equals its zero-based position among the
	 * declarations. After the first unused number, offset and position drift apart.
	 */
	public static final int abc_action_bar_up_description = 2131820545;

	public static final int abc_action_menu_overflow_description = 2131820546;

	public static final int abc_action_mode_done = 2131820547;

	public static final int abc_activity_chooser_view_see_all = 2131820548;

	public static final int abc_activitychooserview_choose_application = 2131820549;

	/**
	 * Pairs with abc_capital_on directly below. "off" sorts ahead of "on" at the second letter
	 * ('f' < 'n'), so this entry gets 2131820550 and that one 2131820551. They are two separate
	 * constants one step apart.
	 */
	public static final int abc_capital_off = 2131820550;

	public static final int abc_capital_on = 2131820551;

	/**
	 * First of nine abc_menu_..._shortcut_label entries, 2131820552 through 2131820560. The word
	 * after menu_ sets their order: alt, ctrl, delete, enter, function, meta, shift, space, sym.
	 * abc_prepend_shortcut_label shares only the suffix and sits outside that run, at 2131820561.
	 */
	public static final int abc_menu_alt_shortcut_label = 2131820552;

	public static final int abc_menu_ctrl_shortcut_label = 2131820553;

	public static final int abc_menu_delete_shortcut_label = 2131820554;

	public static final int abc_menu_enter_shortcut_label = 2131820555;

	public static final int abc_menu_function_shortcut_label = 2131820556;

	public static final int abc_menu_meta_shortcut_label = 2131820557;

	public static final int abc_menu_shift_shortcut_label = 2131820558;

	public static final int abc_menu_space_shortcut_label = 2131820559;

	public static final int abc_menu_sym_shortcut_label = 2131820560;

	public static final int abc_prepend_shortcut_label = 2131820561;

	public static final int abc_search_hint = 2131820562;

	/**
	 * Starts five abc_searchview_description_ entries, 2131820563 to 2131820567. The trailing
	 * words clear, query, search, submit and voice set their order.
	 */
	public static final int abc_searchview_description_clear = 2131820563;

	public static final int abc_searchview_description_query = 2131820564;

	public static final int abc_searchview_description_search = 2131820565;

	public static final int abc_searchview_description_submit = 2131820566;

	public static final int abc_searchview_description_voice = 2131820567;

	public static final int abc_shareactionprovider_share_with = 2131820568;

	/**
	 * Extends abc_shareactionprovider_share_with (2131820568) and so takes the next number,
	 * 2131820569. The shorter name runs out first and therefore sorts first.
	 */
	public static final int abc_shareactionprovider_share_with_application = 2131820569;

	public static final int abc_toolbar_collapse_description = 2131820570;

	/**
	 * Follows the abc_ block because 'c' sorts before 'g' in the third character. The numbers
	 * continue without a break: abc_toolbar_collapse_description is 2131820570, and this is
	 * 2131820571.
	 */
	public static final int abgeschlossen = 2131820571;

	public static final int abmelden = 2131820572;

	public static final int abteilung = 2131820573;

	/**
	 * Offset 30. The "ab" names end just above with abteilung, because 'b' sorts before 'c' at the
	 * second character.
	 */
	public static final int accept = 2131820574;

	/**
	 * First of six actionbarmenu_ entries, 2131820575 through 2131820580: add, delete, more,
	 * multipleselect, search, sitemap. multipleselect comes before search because 'm' < 's'.
	 */
	public static final int actionbarmenu_add = 2131820575;

	public static final int actionbarmenu_delete = 2131820576;

	public static final int actionbarmenu_more = 2131820577;

	public static final int actionbarmenu_multipleselect = 2131820578;

	public static final int actionbarmenu_search = 2131820579;

	public static final int actionbarmenu_sitemap = 2131820580;

	public static final int activity_transitions = 2131820581;

	/**
	 * add_template_from_ has three members, at 2131820582, 2131820583 and 2131820584, in the order
	 * basic, system, user.
	 */
	public static final int add_template_from_basic_template = 2131820582;

	public static final int add_template_from_system_template = 2131820583;

	public static final int add_template_from_user_template = 2131820584;

	public static final int adresse = 2131820585;

	/**
	 * Follows adresse (2131820585) because the two names split at the second character, where 'd'
	 * sorts before 'e'.
	 */
	public static final int aenderungen_rueckgaengig_machen = 2131820586;

	public static final int alle = 2131820587;

	/**
	 * Placed after alle (2131820587) because a name that is a strict prefix of another sorts
	 * first.
	 */
	public static final int alle_antworten_setzen = 2131820588;

	public static final int alle_auswaehlen = 2131820589;

	public static final int alle_daten_loeschen = 2131820590;

	public static final int alle_pruefobjekte_sind_abgeschlossen = 2131820591;

	/**
	 * Sits between alle_pruefobjekte_sind_abgeschlossen (2131820591) and alle_pruefungen
	 * (2131820593). After the shared "alle_pruef", the letters 'o', 'p' and 'u' decide.
	 */
	public static final int alle_pruefpunkte = 2131820592;

	public static final int alle_pruefungen = 2131820593;

	/**
	 * Offset 50. All six alle_ extensions (2131820588 to 2131820593) and alle itself come first.
	 * The names agree on "all", and then 'e' sorts before 'g'.
	 */
	public static final int allgemein = 2131820594;

	public static final int alphabetisch = 2131820595;

	public static final int already_have_an_account = 2131820596;

	public static final int als_abgeschlossen_markieren = 2131820597;

	/**
	 * Placed after als_abgeschlossen_markieren (2131820597) because 'l' < 'n' at the second
	 * character.
	 */
	public static final int android_meldet = 2131820598;

	public static final int anhang_fotos = 2131820599;

	public static final int anlagen = 2131820600;

	public static final int anlegen_planen = 2131820601;

	public static final int anmerkung = 2131820602;

	/**
	 * This underscore form comes before anmerkungen_anzeigen (2131820604). Both start with
	 * "anmerkung"; the next character is '_' here and 'e' there.
	 */
	public static final int anmerkung_pruefung = 2131820603;

	public static final int anmerkungen_anzeigen = 2131820604;

	public static final int ansehen = 2131820605;

	public static final int ansprechpartner = 2131820606;

	/**
	 * antwort and the three names after it show the usual split. The bare stem is 2131820607. Then
	 * come antwort_loeschen ('_'), antwortmoeglichkeiten ('m') and antworttyp_auswaehlen ('t'), at
	 * 2131820608 to 2131820610.
	 */
	public static final int antwort = 2131820607;

	public static final int antwort_loeschen = 2131820608;

	public static final int antwortmoeglichkeiten = 2131820609;

	public static final int antworttyp_auswaehlen = 2131820610;

	public static final int anzahl_pruefpunkte = 2131820611;

	public static final int anzahl_pruefungen_geloescht = 2131820612;

	/**
	 * app_loading, app_name and app_schliessen (2131820613 to 2131820615) all come before
	 * appbar_scrolling_view_behavior at 2131820616, because '_' after "app" sorts below 'b'.
	 */
	public static final int app_loading = 2131820613;

	/**
	 * Being public and static, this id can also be read by name at run time:
	 * Class.getField("app_name").getInt(null) returns 2131820614. That read goes through the
	 * loaded class rather than a number copied in at compile time.
	 */
	public static final int app_name = 2131820614;

	public static final int app_schliessen = 2131820615;

	public static final int appbar_scrolling_view_behavior = 2131820616;

	/**
	 * The four askforfeedbackdialog_ entries (2131820617 to 2131820620) precede the four
	 * askforratingdialog_ ones (2131820621 to 2131820624), since 'f' < 'r'. Inside each set the
	 * suffixes run button_no, button_yes, message, title. Matching members of the two sets are
	 * therefore exactly 4 apart; for example, 2131820617 and 2131820621.
	 */
	public static final int askforfeedbackdialog_button_no = 2131820617;

	public static final int askforfeedbackdialog_button_yes = 2131820618;

	public static final int askforfeedbackdialog_message = 2131820619;

	public static final int askforfeedbackdialog_title = 2131820620;

	public static final int askforratingdialog_button_no = 2131820621;

	public static final int askforratingdialog_button_yes = 2131820622;

	public static final int askforratingdialog_message = 2131820623;

	public static final int askforratingdialog_title = 2131820624;

	public static final int attribut = 2131820625;

	/**
	 * Extends attribut (2131820625) by one letter and takes 2131820626. The shorter name sorts
	 * first.
	 */
	public static final int attribute_cannot_be_deleted_message = 2131820626;

	public static final int auftrag = 2131820627;

	public static final int auftragnehmer = 2131820628;

	/**
	 * aus opens a run of five: aus (2131820629), aus_adressbuch_importieren,
	 * aus_pruefung_importieren, auswaehlen and auswahl (2131820633). The last two split at the
	 * sixth character, where 'e' comes before 'h'.
	 */
	public static final int aus = 2131820629;

	public static final int aus_adressbuch_importieren = 2131820630;

	public static final int aus_pruefung_importieren = 2131820631;

	public static final int auswaehlen = 2131820632;

	public static final int auswahl = 2131820633;

	/**
	 * Sits between auswahl (2131820633) and awm_importieren (2131820635). "aus" < "aut" is decided
	 * at the third character, and "aut" < "awm" at the second.
	 */
	public static final int auth_failed = 2131820634;

	public static final int awm_importieren = 2131820635;

	public static final int awm_x_stufen_gefaehrdung = 2131820636;

	/**
	 * Offset 93 and the first name starting with b. The a names therefore fill exactly 93 numbers,
	 * 2131820544 through 2131820636, with none skipped.
	 */
	public static final int basis_vorlage = 2131820637;

	public static final int basis_vorlage_beschreibung = 2131820638;

	public static final int baujahr = 2131820639;

	public static final int bemerkung = 2131820640;

	public static final int bemerkung_pruefpunkt = 2131820641;

	/**
	 * benutzer_vorlagen (2131820642) precedes benutzername (2131820643) and benutzername_email
	 * (2131820644). The split comes right after "benutzer", where '_' sorts below 'n'.
	 */
	public static final int benutzer_vorlagen = 2131820642;

	public static final int benutzername = 2131820643;

	public static final int benutzername_email = 2131820644;

	/**
	 * bericht_upload is 2131820645 and berichte is 2131820646. After the shared "bericht", '_'
	 * sorts below 'e', so the underscore form comes first.
	 */
	public static final int bericht_upload = 2131820645;

	public static final int berichte = 2131820646;

	public static final int beschreibung = 2131820647;

	public static final int beschreibung_eingeben = 2131820648;

	/**
	 * Four bezeichnung_ entries, 2131820649 to 2131820652, in the order name, nummer, pruefliste,
	 * pruefobjekt. name and nummer split at their second letter ('a' < 'u').
	 */
	public static final int bezeichnung_name = 2131820649;

	public static final int bezeichnung_nummer = 2131820650;

	public static final int bezeichnung_pruefliste = 2131820651;

	public static final int bezeichnung_pruefobjekt = 2131820652;

	public static final int bis = 2131820653;

	/**
	 * boolean_ja (2131820654) and boolean_nein (2131820655) are one step apart. They are plain int
	 * constants with no tie to Java's true and false.
	 */
	public static final int boolean_ja = 2131820654;

	public static final int boolean_nein = 2131820655;

	/**
	 * Sorts before bottommenu_delete_dialog_message (2131820657) because '_' after "bottom" is
	 * below 'm'.
	 */
	public static final int bottom_sheet_behavior = 2131820656;

	public static final int bottommenu_delete_dialog_message = 2131820657;

	public static final int bottommenu_delete_dialog_title = 2131820658;

	/**
	 * Five broker_helper_ entries, 2131820659 to 2131820663 (manifest, package, redirect,
	 * signature, title). broker_processing follows at 2131820664 because 'h' < 'p' right after
	 * "broker_".
	 */
	public static final int broker_helper_manifest = 2131820659;

	public static final int broker_helper_package = 2131820660;

	public static final int broker_helper_redirect = 2131820661;

	public static final int broker_helper_signature = 2131820662;

	public static final int broker_helper_title = 2131820663;

	public static final int broker_processing = 2131820664;

	/**
	 * cancel (2131820665), cancel_progress (2131820666) and cancelled (2131820667) show the stem,
	 * then underscore, then letter order in one place. cannot_write_file follows at 2131820668,
	 * since 'c' < 'n' at the fourth character.
	 */
	public static final int cancel = 2131820665;

	public static final int cancel_progress = 2131820666;

	public static final int cancelled = 2131820667;

	public static final int cannot_write_file = 2131820668;

	public static final int change_language_confirmation = 2131820669;

	/**
	 * character_counter_content_description (2131820670) and character_counter_pattern
	 * (2131820671) share everything up to "counter_" and then split on 'c' against 'p'.
	 */
	public static final int character_counter_content_description = 2131820670;

	public static final int character_counter_pattern = 2131820671;

	public static final int check_package = 2131820672;

	public static final int checklist_app = 2131820673;

	/**
	 * Holds 2131820674, one above checklist_app and two below clear_message. This value, like the
	 * one at 2131820675 just below, comes from the field's place in the list rather than from the
	 * spelling of its name. The number therefore cannot be inferred from the name; refer to it
	 * only through the field.
	 */
	public static final int solretec_signin = 2131820674;

	public static final int solretec_url = 2131820675;

	public static final int clear_message = 2131820676;

	/**
	 * close, code and the four code_ entries run from 2131820677 to 2131820682. code_as_number and
	 * code_as_string split on 'n' against 's'.
	 */
	public static final int close = 2131820677;

	public static final int code = 2131820678;

	public static final int code_as_number = 2131820679;

	public static final int code_as_string = 2131820680;

	public static final int code_inspection = 2131820681;

	public static final int code_pruefobjekt = 2131820682;

	/**
	 * Takes 2131820684, while code_pruefobjekt above holds 2131820682. The number 2131820683
	 * between them belongs to no name in this class. This is the first of the eleven unused
	 * numbers inside the range.
	 */
	public static final int com_solretec_cmuversion = 2131820684;

	/**
	 * Opens twenty plural/singular pairs in the com_ block. Each name is followed at the next
	 * number by the same name plus _singular; here that is 2131820685 and 2131820686. With the two
	 * version entries (2131820684 and 2131820723), the block holds 42 names on 42 consecutive
	 * numbers, 2131820684 to 2131820725.
	 */
	public static final int com_solretec_computerworkstations = 2131820685;

	public static final int com_solretec_computerworkstations_singular = 2131820686;

	public static final int com_solretec_constructionmachinery = 2131820687;

	public static final int com_solretec_constructionmachinery_singular = 2131820688;

	public static final int com_solretec_cranes = 2131820689;

	public static final int com_solretec_cranes_singular = 2131820690;

	public static final int com_solretec_doorsandgates = 2131820691;

	public static final int com_solretec_doorsandgates_singular = 2131820692;

	public static final int com_solretec_electricalinstallations = 2131820693;

	public static final int com_solretec_electricalinstallations_singular = 2131820694;

	/**
	 * firedampers sorts before firedetectors ('a' < 'e' after "fired"), so this pair (2131820695,
	 * 2131820696) comes first. The firedetectors, fireextinguishers and firstaidboxes pairs
	 * follow, up to 2131820702.
	 */
	public static final int com_solretec_firedampers = 2131820695;

	public static final int com_solretec_firedampers_singular = 2131820696;

	public static final int com_solretec_firedetectors = 2131820697;

	public static final int com_solretec_firedetectors_singular = 2131820698;

	public static final int com_solretec_fireextinguishers = 2131820699;

	public static final int com_solretec_fireextinguishers_singular = 2131820700;

	public static final int com_solretec_firstaidboxes = 2131820701;

	public static final int com_solretec_firstaidboxes_singular = 2131820702;

	public static final int com_solretec_hydrants = 2131820703;

	public static final int com_solretec_hydrants_singular = 2131820704;

	public static final int com_solretec_industrialtrucks = 2131820705;

	public static final int com_solretec_industrialtrucks_singular = 2131820706;

	public static final int com_solretec_ladders = 2131820707;

	public static final int com_solretec_ladders_singular = 2131820708;

	public static final int com_solretec_loadhandlingattachments = 2131820709;

	public static final int com_solretec_loadhandlingattachments_singular = 2131820710;

	public static final int com_solretec_playgrounds = 2131820711;

	public static final int com_solretec_playgrounds_singular = 2131820712;

	/**
	 * psa, the shortest plural in the com_ block, still takes a full pair: 2131820713, with its
	 * _singular at 2131820714.
	 */
	public static final int com_solretec_psa = 2131820713;

	public static final int com_solretec_psa_singular = 2131820714;

	public static final int com_solretec_racks = 2131820715;

	public static final int com_solretec_racks_singular = 2131820716;

	public static final int com_solretec_scaffoldings = 2131820717;

	public static final int com_solretec_scaffoldings_singular = 2131820718;

	public static final int com_solretec_siteinspection = 2131820719;

	public static final int com_solretec_siteinspection_singular = 2131820720;

	public static final int com_solretec_standpipes = 2131820721;

	public static final int com_solretec_standpipes_singular = 2131820722;

	/**
	 * One of the two names in the com_ block with no _singular partner. It lies between the
	 * standpipes pair (2131820721, 2131820722) and the workequipment pair (2131820724,
	 * 2131820725). So before this entry every plural in the block is odd, while after it the
	 * plural 2131820724 is even; parity cannot tell plural from singular across the block.
	 */
	public static final int com_solretec_teamversion = 2131820723;

	public static final int com_solretec_workequipment = 2131820724;

	public static final int com_solretec_workequipment_singular = 2131820725;

	/**
	 * Comes after the whole com_ block, which ends at 2131820725, and takes 2131820726. "com_" and
	 * "comm" differ at the fourth character, where '_' is below 'm'.
	 */
	public static final int common_google_play_services_unknown_issue = 2131820726;

	public static final int connection_timeout = 2131820727;

	public static final int contact_url = 2131820728;

	/**
	 * copy_empty (2131820729) heads three copy_empty_beschreibung_ entries for pruefliste,
	 * pruefobjekt and pruefung (2131820730 to 2131820732). copy_full and copy_full_beschreibung
	 * then take 2131820733 and 2131820734, since 'e' < 'f'.
	 */
	public static final int copy_empty = 2131820729;

	public static final int copy_empty_beschreibung_pruefliste = 2131820730;

	public static final int copy_empty_beschreibung_pruefobjekt = 2131820731;

	public static final int copy_empty_beschreibung_pruefung = 2131820732;

	public static final int copy_full = 2131820733;

	public static final int copy_full_beschreibung = 2131820734;

	public static final int create_account = 2131820735;

	public static final int current_inspection = 2131820736;

	public static final int datei = 2131820737;

	/**
	 * Within the datei_ names, download comes before upload ('d' < 'u'). Each bare action precedes
	 * its _erfolgreich and _fehlerhaft forms, giving 2131820738 to 2131820740 and 2131820741 to
	 * 2131820743. The success and failure ids are therefore always 1 and 2 above their action's
	 * id.
	 */
	public static final int datei_download = 2131820738;

	public static final int datei_download_erfolgreich = 2131820739;

	public static final int datei_download_fehlerhaft = 2131820740;

	public static final int datei_upload = 2131820741;

	public static final int datei_upload_erfolgreich = 2131820742;

	public static final int datei_upload_fehlerhaft = 2131820743;

	/**
	 * Comes after every datei_ entry (datei_upload_fehlerhaft is 2131820743) because '_' sorts
	 * below 'a'. The shorter stem datei keeps its prefix lead at 2131820737.
	 */
	public static final int dateianhang = 2131820744;

	public static final int dateiname = 2131820745;

	public static final int datum = 2131820746;

	public static final int datum_pdf = 2131820747;

	/**
	 * Eight db_ entries run from 2131820748 to 2131820755. The three db_import_ names (2131820750
	 * to 2131820752) sort before db_importieren (2131820753), because '_' after "db_import" is
	 * below 'i'.
	 */
	public static final int db_datei = 2131820748;

	public static final int db_exportieren = 2131820749;

	public static final int db_import_erfolgreich = 2131820750;

	public static final int db_import_hint = 2131820751;

	public static final int db_import_restart = 2131820752;

	public static final int db_importieren = 2131820753;

	public static final int db_loeschen = 2131820754;

	public static final int db_nicht_gefunden = 2131820755;

	public static final int deaktivieren = 2131820756;

	public static final int deckblatt = 2131820757;

	/**
	 * deckblatt above holds 2131820757, and this entry holds 2131820759. 2131820758 is bound to no
	 * name here.
	 */
	public static final int delete_old_data = 2131820759;

	/**
	 * delete_old_data (2131820759) and this extension (2131820760) stay adjacent. The skipped
	 * number lies just below the pair, not between them.
	 */
	public static final int delete_old_data_message = 2131820760;

	public static final int deutsch = 2131820761;

	/**
	 * Precedes the four dialog_message_ entries (2131820763 to 2131820766) because 'l' < 'm'.
	 * Among those four, the three delete_ names come before forget_password ('d' < 'f').
	 */
	public static final int dialog_login_password_reset_button = 2131820762;

	public static final int dialog_message_delete_checkpoint = 2131820763;

	public static final int dialog_message_delete_element = 2131820764;

	public static final int dialog_message_delete_section = 2131820765;

	public static final int dialog_message_forget_password = 2131820766;

	public static final int discard = 2131820767;

	public static final int download_progress = 2131820768;

	/**
	 * drawer_close and drawer_open take 2131820769 and 2131820770. The drehen_ pair that follows
	 * (2131820771, 2131820772) puts gegen before im, since 'g' < 'i'.
	 */
	public static final int drawer_close = 2131820769;

	public static final int drawer_open = 2131820770;

	public static final int drehen_gegen_uhrzeigersinn = 2131820771;

	public static final int drehen_im_uhrzeigersinn = 2131820772;

	public static final int drucken = 2131820773;

	public static final int einpacken_fortschritt = 2131820774;

	/**
	 * Three einzelne_ entries, 2131820775 to 2131820777: prueflistenvorlagen, pruefungen,
	 * textvorlagen. The first two split at the sixth character of the suffix ('l' < 'u').
	 */
	public static final int einzelne_prueflistenvorlagen = 2131820775;

	public static final int einzelne_pruefungen = 2131820776;

	public static final int einzelne_textvorlagen = 2131820777;

	public static final int element_not_deletable = 2131820778;

	/**
	 * email (2131820779) and its three extensions footer, senden and text (2131820780 to
	 * 2131820782) form an unbroken run before englisch at 2131820783.
	 */
	public static final int email = 2131820779;

	public static final int email_footer = 2131820780;

	public static final int email_senden = 2131820781;

	public static final int email_text = 2131820782;

	public static final int englisch = 2131820783;

	public static final int entpacken_fortschritt = 2131820784;

	/**
	 * erfolgreich_ has three members, 2131820785 to 2131820787: exportiert, geloescht,
	 * importiert_nach.
	 */
	public static final int erfolgreich_exportiert = 2131820785;

	public static final int erfolgreich_geloescht = 2131820786;

	public static final int erfolgreich_importiert_nach = 2131820787;

	/**
	 * Name is used exactly as spelled. It sorts before erstellungsdatum ('i' before 's' at the
	 * third character) and lands at 2131820788. erweitertes_pruefprotokoll, which sorts after
	 * erster_ ('s' before 'w'), lands four numbers later at 2131820792. The two are separate
	 * constants, and their distance follows from the spelling alone.
	 */
	public static final int eriweitertes_pruefprotokoll_text = 2131820788;

	/**
	 * Falls between the entry at 2131820788 and erstellungsdatum at 2131820790. At the third
	 * character 'i' < 'r' places it after the former, and 'r' < 's' places it before the latter.
	 */
	public static final int error = 2131820789;

	public static final int erstellungsdatum = 2131820790;

	/**
	 * erstellungsdatum (2131820790) and this entry (2131820791) agree on "erste" and split at the
	 * sixth character, 'l' before 'r'.
	 */
	public static final int erster_interner_speicherort = 2131820791;

	public static final int erweitertes_pruefprotokoll = 2131820792;

	public static final int exchange = 2131820793;

	/**
	 * Five export_ entries, 2131820794 to 2131820798, with exportieren after them at 2131820799.
	 * The underscore after the stem places every export_ name ahead of the longer word.
	 */
	public static final int export_fortschritt = 2131820794;

	public static final int export_prueflistenvorlagen_auswaehlen = 2131820795;

	public static final int export_pruefungen_auswaehlen = 2131820796;

	public static final int export_quelle_extern = 2131820797;

	public static final int export_textvorlagen_auswaehlen = 2131820798;

	public static final int exportieren = 2131820799;

	public static final int extend_license = 2131820800;

	public static final int extend_license_mail = 2131820801;

	/**
	 * extend_license (2131820800) and its _mail form (2131820801) precede this entry at
	 * 2131820802. "exten" and "exter" split on 'n' < 'r'.
	 */
	public static final int extern_import_frage = 2131820802;

	/**
	 * Comes before extrafelder_header (2131820804) because '_' follows "extrafeld" here and 'e'
	 * follows it there.
	 */
	public static final int extrafeld_hinzufuegen = 2131820803;

	public static final int extrafelder_header = 2131820804;

	public static final int fab_transformation_scrim_behavior = 2131820805;

	public static final int fab_transformation_sheet_behavior = 2131820806;

	public static final int failed_setting_string_column = 2131820807;

	public static final int falsches_dateiformat = 2131820808;

	public static final int fax = 2131820809;

	/**
	 * Five feedbackdialog_ entries (2131820810 to 2131820814) precede feedbackmessage_hint
	 * (2131820815), since 'd' < 'm' after "feedback". Within them, button_cancel and button_ok
	 * come first, then message_empty, success and title.
	 */
	public static final int feedbackdialog_button_cancel = 2131820810;

	public static final int feedbackdialog_button_ok = 2131820811;

	public static final int feedbackdialog_message_empty = 2131820812;

	public static final int feedbackdialog_success = 2131820813;

	public static final int feedbackdialog_title = 2131820814;

	public static final int feedbackmessage_hint = 2131820815;

	/**
	 * Three feld names show the character order in one place: feld_loeschen (2131820816), then
	 * feldbezeichnung_bearbeiten (2131820817), then felder_leeren (2131820818), since '_' < 'b' <
	 * 'e'.
	 */
	public static final int feld_loeschen = 2131820816;

	public static final int feldbezeichnung_bearbeiten = 2131820817;

	public static final int felder_leeren = 2131820818;

	public static final int female = 2131820819;

	public static final int filiale = 2131820820;

	public static final int filter = 2131820821;

	public static final int filter_aktiv = 2131820822;

	/**
	 * filter_aktiv above holds 2131820822, and this entry holds 2131820824. 2131820823 is bound to
	 * no name here.
	 */
	public static final int firma = 2131820824;

	/**
	 * Offset 281. Three numbers are skipped below it (2131820683, 2131820758, 2131820823), so this
	 * is the 279th declared field, index 278.
	 */
	public static final int firstname = 2131820825;

	public static final int fortfahren = 2131820826;

	/**
	 * foto (2131820827), fotos (2131820828) and the two fotos_ extensions (2131820829, 2131820830)
	 * follow prefix order: each stem takes the number just below its extensions.
	 */
	public static final int foto = 2131820827;

	public static final int fotos = 2131820828;

	public static final int fotos_belastungsschild = 2131820829;

	public static final int fotos_title = 2131820830;

	public static final int freier_speicher = 2131820831;

	/**
	 * Sits between freier_speicher (2131820831) and frist (2131820833). "frei" and "fren" split at
	 * the fourth character ('i' < 'n'), and "fre" and "fri" at the third.
	 */
	public static final int french = 2131820832;

	public static final int frist = 2131820833;

	public static final int fristendatum = 2131820834;

	/**
	 * ftp (2131820835) heads eight ftp_server_ entries (2131820836 to 2131820843), followed by
	 * ftp_set_data (2131820844). ftp_server_ comes before ftp_set_ because 'r' < 't' at the
	 * seventh character.
	 */
	public static final int ftp = 2131820835;

	public static final int ftp_server_keine_db_exporte = 2131820836;

	public static final int ftp_server_keine_prueflistenvorlagen = 2131820837;

	public static final int ftp_server_keine_pruefungen = 2131820838;

	public static final int ftp_server_keine_textvorlagen = 2131820839;

	/**
	 * ftp_server_lesen and its _erfolgreich and _fehlerhaft forms take 2131820840 to 2131820842.
	 * They follow the four ftp_server_keine_ entries because 'k' < 'l'.
	 */
	public static final int ftp_server_lesen = 2131820840;

	public static final int ftp_server_lesen_erfolgreich = 2131820841;

	public static final int ftp_server_lesen_fehlerhaft = 2131820842;

	public static final int ftp_server_url = 2131820843;

	public static final int ftp_set_data = 2131820844;

	/**
	 * ftp_set_data above holds 2131820844, and this entry holds 2131820846. 2131820845 is bound to
	 * no name here.
	 */
	public static final int gefaehrdung = 2131820846;

	/**
	 * gefaehrdung (2131820846) and this plural (2131820847) are separate ids. The plural takes the
	 * next number because the singular is its prefix.
	 */
	public static final int gefaehrdungen = 2131820847;

	public static final int generate_random_items = 2131820848;

	/**
	 * generic_error, generic_server_down and generic_server_timeout take 2131820849 to 2131820851;
	 * 'e' < 's' puts error first.
	 */
	public static final int generic_error = 2131820849;

	public static final int generic_server_down = 2131820850;

	public static final int generic_server_timeout = 2131820851;

	public static final int gesamt = 2131820852;

	/**
	 * Three gesetzter_ entries (2131820853 to 2131820855), in the order auswahl, frist,
	 * gefaehrdung.
	 */
	public static final int gesetzter_auswahl = 2131820853;

	public static final int gesetzter_frist = 2131820854;

	public static final int gesetzter_gefaehrdung = 2131820855;

	public static final int google_analytics_tracking = 2131820856;

	public static final int google_analytics_tracking_checkbox = 2131820857;

	/**
	 * The widest break in the sequence. google_analytics_tracking_checkbox holds 2131820857 and
	 * this entry holds 2131820862, so four numbers, 2131820858 through 2131820861, are bound to no
	 * name here.
	 */
	public static final int gruppe = 2131820862;

	/**
	 * Offset 319. With the eight unused numbers below it, this is index 311. Twenty help_ entries
	 * run without a gap from here to help_swipefromleft_menu at 2131820882.
	 */
	public static final int help_add_inspection = 2131820863;

	public static final int help_back = 2131820864;

	/**
	 * Precedes the two help_click_to_ entries (2131820866, 2131820867), which split on 'g' < 'o'.
	 */
	public static final int help_click_anywhere_to_close = 2131820865;

	public static final int help_click_to_go_back = 2131820866;

	public static final int help_click_to_open_menu = 2131820867;

	public static final int help_export_hint_text = 2131820868;

	/**
	 * help_hierarchie (2131820869) and help_hierarchie_2 (2131820870) differ only by the suffix.
	 * The bare name is a prefix of the other, so it comes first.
	 */
	public static final int help_hierarchie = 2131820869;

	public static final int help_hierarchie_2 = 2131820870;

	/**
	 * Sorts before help_importexport_hint_text (2131820872) because '_' after "help_import" is
	 * below 'e'.
	 */
	public static final int help_import_hint_text = 2131820871;

	public static final int help_importexport_hint_text = 2131820872;

	/**
	 * Three help_inspection entries take 2131820873 to 2131820875, ordered list, point, scalender
	 * by 'l' < 'p' < 's'.
	 */
	public static final int help_inspectionlist = 2131820873;

	public static final int help_inspectionpoint = 2131820874;

	public static final int help_inspectionscalender = 2131820875;

	public static final int help_main_menu = 2131820876;

	public static final int help_overflow_moreoptions = 2131820877;

	public static final int help_prueflistenvorlage_hint_text = 2131820878;

	public static final int help_softkey_menu = 2131820879;

	/**
	 * help_swipe_months and help_swipe_tabs (2131820880, 2131820881) come before
	 * help_swipefromleft_menu (2131820882), because '_' after "help_swipe" sorts below 'f'.
	 */
	public static final int help_swipe_months = 2131820880;

	public static final int help_swipe_tabs = 2131820881;

	public static final int help_swipefromleft_menu = 2131820882;

	/**
	 * help_swipefromleft_menu above holds 2131820882, and this entry holds 2131820884. 2131820883
	 * is bound to no name here.
	 */
	public static final int hersteller_typenbezeichnung = 2131820884;

	/**
	 * hersteller_typenbezeichnung (2131820884) and this entry (2131820885) split on 't' < 'w'.
	 * hide_bottom_view_on_scroll_behavior follows at 2131820886, since "he" < "hi".
	 */
	public static final int hersteller_waehlen = 2131820885;

	public static final int hide_bottom_view_on_scroll_behavior = 2131820886;

	/**
	 * hilfe (2131820887) opens a run of 53 consecutive numbers held by it and its hilfe_
	 * extensions, ending with hilfe_unserangebot_text at 2131820939.
	 */
	public static final int hilfe = 2131820887;

	public static final int hilfe_chrome = 2131820888;

	public static final int hilfe_chrome_text = 2131820889;

	/**
	 * hilfe_funktionen takes 2131820890, and its ten numbered texts take the next ten numbers,
	 * 2131820891 to 2131820900, in character order rather than numeric order.
	 */
	public static final int hilfe_funktionen = 2131820890;

	public static final int hilfe_funktionen_text1 = 2131820891;

	/**
	 * Digit suffixes sort as characters, not as numbers. "text10" (2131820892) falls between
	 * "text1" (2131820891) and "text2" (2131820893) because '0' is compared against the end of
	 * "text1" and against '2' of "text2". The numeric suffix therefore says nothing about relative
	 * value.
	 */
	public static final int hilfe_funktionen_text10 = 2131820892;

	public static final int hilfe_funktionen_text2 = 2131820893;

	public static final int hilfe_funktionen_text3 = 2131820894;

	public static final int hilfe_funktionen_text4 = 2131820895;

	public static final int hilfe_funktionen_text5 = 2131820896;

	public static final int hilfe_funktionen_text6 = 2131820897;

	public static final int hilfe_funktionen_text7 = 2131820898;

	public static final int hilfe_funktionen_text8 = 2131820899;

	public static final int hilfe_funktionen_text9 = 2131820900;

	/**
	 * hilfe_hilfe (2131820901), hilfe_hilfe_text (2131820902) and hilfe_hilfe_text2 (2131820903):
	 * each name is a prefix of the next, so their values rise by one each.
	 */
	public static final int hilfe_hilfe = 2131820901;

	public static final int hilfe_hilfe_text = 2131820902;

	public static final int hilfe_hilfe_text2 = 2131820903;

	public static final int hilfe_kontexthilfe = 2131820904;

	public static final int hilfe_kontexthilfe_text = 2131820905;

	public static final int hilfe_onscreen = 2131820906;

	/**
	 * hilfe_plvbearbeitenerstellen (2131820907) and its three texts (2131820908 to 2131820910).
	 * With single digits only, character order and numeric order agree here.
	 */
	public static final int hilfe_plvbearbeitenerstellen = 2131820907;

	public static final int hilfe_plvbearbeitenerstellen_text1 = 2131820908;

	public static final int hilfe_plvbearbeitenerstellen_text2 = 2131820909;

	public static final int hilfe_plvbearbeitenerstellen_text3 = 2131820910;

	/**
	 * This stem is 2131820911, and its 19 numbered texts fill 2131820912 to 2131820930. As a
	 * result, the suffix text4 lands at 2131820924, thirteen above the stem rather than four.
	 */
	public static final int hilfe_pruefungdurchfuehren = 2131820911;

	public static final int hilfe_pruefungdurchfuehren_text1 = 2131820912;

	/**
	 * The same character ordering applies: text11 through text14 (2131820913 to 2131820916) come
	 * right after text1 and before text2 (2131820917). text21 to text23 follow text2 in the same
	 * way, as do text31/text32 after text3, text51 to text53 after text5, and text61 after text6.
	 */
	public static final int hilfe_pruefungdurchfuehren_text11 = 2131820913;

	public static final int hilfe_pruefungdurchfuehren_text12 = 2131820914;

	public static final int hilfe_pruefungdurchfuehren_text13 = 2131820915;

	public static final int hilfe_pruefungdurchfuehren_text14 = 2131820916;

	public static final int hilfe_pruefungdurchfuehren_text2 = 2131820917;

	public static final int hilfe_pruefungdurchfuehren_text21 = 2131820918;

	public static final int hilfe_pruefungdurchfuehren_text22 = 2131820919;

	public static final int hilfe_pruefungdurchfuehren_text23 = 2131820920;

	public static final int hilfe_pruefungdurchfuehren_text3 = 2131820921;

	public static final int hilfe_pruefungdurchfuehren_text31 = 2131820922;

	public static final int hilfe_pruefungdurchfuehren_text32 = 2131820923;

	public static final int hilfe_pruefungdurchfuehren_text4 = 2131820924;

	public static final int hilfe_pruefungdurchfuehren_text5 = 2131820925;

	public static final int hilfe_pruefungdurchfuehren_text51 = 2131820926;

	public static final int hilfe_pruefungdurchfuehren_text52 = 2131820927;

	public static final int hilfe_pruefungdurchfuehren_text53 = 2131820928;

	public static final int hilfe_pruefungdurchfuehren_text6 = 2131820929;

	public static final int hilfe_pruefungdurchfuehren_text61 = 2131820930;

	/**
	 * Follows the whole pruefungdurchfuehren group. After "hilfe_pruefung", 'd' sorts before 's'.
	 */
	public static final int hilfe_pruefungsbaumstruktur = 2131820931;

	public static final int hilfe_pruefungsbaumstruktur_text = 2131820932;

	public static final int hilfe_pruefungsbaumstruktur_text2 = 2131820933;

	/**
	 * hilfe_tutorials (2131820934) comes before hilfe_tvbearbeitenerstellen (2131820935), since
	 * 'u' < 'v'. The latter's two texts take 2131820936 and 2131820937.
	 */
	public static final int hilfe_tutorials = 2131820934;

	public static final int hilfe_tvbearbeitenerstellen = 2131820935;

	public static final int hilfe_tvbearbeitenerstellen_text1 = 2131820936;

	public static final int hilfe_tvbearbeitenerstellen_text2 = 2131820937;

	public static final int hilfe_unserangebot = 2131820938;

	public static final int hilfe_unserangebot_text = 2131820939;

	/**
	 * hinweis (2131820940) follows every hilfe name, because "hil" < "hin" at the third character.
	 */
	public static final int hinweis = 2131820940;

	/**
	 * Five http_auth_dialog_ entries, 2131820941 to 2131820945: cancel, login, password, title,
	 * username.
	 */
	public static final int http_auth_dialog_cancel = 2131820941;

	public static final int http_auth_dialog_login = 2131820942;

	public static final int http_auth_dialog_password = 2131820943;

	public static final int http_auth_dialog_title = 2131820944;

	public static final int http_auth_dialog_username = 2131820945;

	public static final int icon = 2131820946;

	public static final int icon_loeschen = 2131820947;

	public static final int ihre_nachricht = 2131820948;

	public static final int import_export_disabled = 2131820949;

	/**
	 * Two separate constants whose names differ only by an underscore. not_logged_in is 2131820950
	 * and not_loggedin, just below, is 2131820951. Sorting puts the underscore form first. A
	 * reference to one never yields the other's number.
	 */
	public static final int import_failed_not_logged_in = 2131820950;

	public static final int import_failed_not_loggedin = 2131820951;

	/**
	 * Comes after both import_failed_ entries ('a' < 'o') and before import_from_addressbook_hint
	 * (2131820953), where 'o' < 'r' at the ninth character.
	 */
	public static final int import_fortschritt = 2131820952;

	public static final int import_from_addressbook_hint = 2131820953;

	public static final int import_objekte = 2131820954;

	public static final int import_quelle_extern = 2131820955;

	public static final int import_quelle_intern = 2131820956;

	public static final int import_quelle_title = 2131820957;

	/**
	 * The two import_text_ entries (2131820958, 2131820959) precede the three import_title_ ones
	 * (2131820960 to 2131820962), since 'e' < 'i' after "import_t".
	 */
	public static final int import_text_email_attachment = 2131820958;

	public static final int import_text_online_cloud_storage = 2131820959;

	public static final int import_title_device_memory = 2131820960;

	public static final int import_title_email_attachment = 2131820961;

	public static final int import_title_online_cloud_storage = 2131820962;

	/**
	 * importieren at 2131820963 follows the fourteen import_ entries (2131820949 to 2131820962),
	 * by the same underscore rule that places exportieren.
	 */
	public static final int importieren = 2131820963;

	public static final int impressum_contact = 2131820964;

	public static final int impressum_library_licenses = 2131820965;

	public static final int impressum_nutzungsbedingungen = 2131820966;

	/**
	 * Comes after the three impressum_ entries (2131820964 to 2131820966), since "impre" <
	 * "impri".
	 */
	public static final int imprint_url = 2131820967;

	/**
	 * in_bericht and in_ordnung (2131820968, 2131820969) come before info (2131820970), because
	 * '_' after "in" is below 'f'.
	 */
	public static final int in_bericht = 2131820968;

	public static final int in_ordnung = 2131820969;

	public static final int info = 2131820970;

	public static final int inhalt = 2131820971;

	public static final int initialisiere_app = 2131820972;

	/**
	 * Sorts ahead of the two inspectionlisttemplate_ entries (2131820974, 2131820975), since '_' <
	 * 'l'.
	 */
	public static final int inspection_reports_content = 2131820973;

	public static final int inspectionlisttemplate_content = 2131820974;

	public static final int inspectionlisttemplate_properties = 2131820975;

	public static final int instances_are_editable = 2131820976;

	public static final int invalid_char_in_pasted_code = 2131820977;

	public static final int invalid_char_in_scanned_code = 2131820978;

	public static final int ist_nachpruefung_erforderlich = 2131820979;

	/**
	 * The three kein_ entries (2131820980 to 2131820982) all come before keine (2131820983),
	 * because '_' after "kein" sorts below 'e'. keine then heads its own five extensions,
	 * 2131820984 to 2131820988.
	 */
	public static final int kein_element_ausgewaehlt = 2131820980;

	public static final int kein_ftp_server = 2131820981;

	public static final int kein_pruefdatum = 2131820982;

	public static final int keine = 2131820983;

	public static final int keine_auswaehlen = 2131820984;

	public static final int keine_fotos_gefunden = 2131820985;

	public static final int keine_fotos_hinzufuegen = 2131820986;

	public static final int keine_prueffrage = 2131820987;

	public static final int keine_unterschrift = 2131820988;

	public static final int kombiniert = 2131820989;

	public static final int komplette_datenbank = 2131820990;

	public static final int kontakt = 2131820991;

	public static final int kontaktdaten_importieren = 2131820992;

	/**
	 * kopie (2131820993), kopiere_bilder, kopiere_loesche_bilder and kopieren (2131820996). The
	 * prefix rule puts kopie first, and '_' < 'n' puts both kopiere_ names before kopieren.
	 */
	public static final int kopie = 2131820993;

	public static final int kopiere_bilder = 2131820994;

	public static final int kopiere_loesche_bilder = 2131820995;

	public static final int kopieren = 2131820996;

	public static final int kran = 2131820997;

	public static final int kunde = 2131820998;

	public static final int kunde_name = 2131820999;

	/**
	 * Offset 456. Nine numbers are skipped below it, so this is the 448th declared field, index
	 * 447.
	 */
	public static final int kunde_unterschrift = 2131821000;

	public static final int label_values = 2131821001;

	public static final int lade = 2131821002;

	public static final int land = 2131821003;

	/**
	 * Falls after land (2131821003) because "land" and "lang" split on 'd' < 'g'.
	 */
	public static final int language_changed_message = 2131821004;

	/**
	 * Precedes lastname (2131821006), since '_' < 'n' after "last".
	 */
	public static final int last_inspection_date = 2131821005;

	public static final int lastname = 2131821006;

	public static final int letzter_export_dateiname = 2131821007;

	/**
	 * license (2131821008) opens fourteen license_ entries at 2131821009 to 2131821022. licenses
	 * (2131821023) comes only after them. The seven licensing_response_ entries follow (2131821024
	 * to 2131821030), because 'e' < 'i' at the seventh character.
	 */
	public static final int license = 2131821008;

	public static final int license_account_not_activated = 2131821009;

	public static final int license_account_not_activated_title = 2131821010;

	public static final int license_email = 2131821011;

	public static final int license_expired = 2131821012;

	public static final int license_expires_soon = 2131821013;

	public static final int license_expires_soon_message = 2131821014;

	public static final int license_expires_soon_message_workequipment = 2131821015;

	public static final int license_get_new_access_token_error = 2131821016;

	public static final int license_invalid_credentials = 2131821017;

	public static final int license_not_found = 2131821018;

	public static final int license_status_expired = 2131821019;

	public static final int license_status_expires_soon = 2131821020;

	public static final int license_status_max_device_limit_reached = 2131821021;

	public static final int license_status_valid = 2131821022;

	public static final int licenses = 2131821023;

	public static final int licensing_response_device_disabled = 2131821024;

	public static final int licensing_response_invalid_format = 2131821025;

	public static final int licensing_response_invalid_input = 2131821026;

	public static final int licensing_response_license_not_valid = 2131821027;

	/**
	 * Sits at 2131821028, between licensing_response_license_not_valid and the max_users entry.
	 * Name length plays no part in the order; only characters do, and here 'd' < 'u' after "max_".
	 */
	public static final int licensing_response_max_devices_per_license_limit_reached = 2131821028;

	public static final int licensing_response_max_users_per_device_limit_reached = 2131821029;

	public static final int licensing_response_user_not_verified = 2131821030;

	/**
	 * listen_antwort (2131821031) heads thirty listen_antwort_ entries, 2131821032 to 2131821061,
	 * with no skipped number, so the group spans 31 values.
	 */
	public static final int listen_antwort = 2131821031;

	public static final int listen_antwort_diagonal = 2131821032;

	public static final int listen_antwort_drei = 2131821033;

	public static final int listen_antwort_eins = 2131821034;

	public static final int listen_antwort_erhoehte_gefaehrdung = 2131821035;

	public static final int listen_antwort_erledigt = 2131821036;

	public static final int listen_antwort_gefahr = 2131821037;

	public static final int listen_antwort_gelb = 2131821038;

	public static final int listen_antwort_geringe_gefaehrdung = 2131821039;

	public static final int listen_antwort_gruen = 2131821040;

	public static final int listen_antwort_hinweis = 2131821041;

	public static final int listen_antwort_hohe_gefaehrdung = 2131821042;

	public static final int listen_antwort_horizontal = 2131821043;

	/**
	 * listen_antwort_io (2131821044), listen_antwort_io_kurz (2131821045) and
	 * listen_antwort_irrelevant (2131821046). The prefix rule puts io first, and "io_" < "ir"
	 * because 'o' < 'r'.
	 */
	public static final int listen_antwort_io = 2131821044;

	public static final int listen_antwort_io_kurz = 2131821045;

	public static final int listen_antwort_irrelevant = 2131821046;

	/**
	 * ja, ja_pur and ja_risk (2131821047 to 2131821049) are ordered by prefix and then by 'p' <
	 * 'r'. The nein entries below follow the same pattern, with nein_norisk before nein_pur ('n' <
	 * 'p').
	 */
	public static final int listen_antwort_ja = 2131821047;

	public static final int listen_antwort_ja_pur = 2131821048;

	public static final int listen_antwort_ja_risk = 2131821049;

	public static final int listen_antwort_keine_gefaehrdung = 2131821050;

	public static final int listen_antwort_nein = 2131821051;

	public static final int listen_antwort_nein_norisk = 2131821052;

	public static final int listen_antwort_nein_pur = 2131821053;

	/**
	 * Precedes nichtio (2131821055) and nichtio_kurz (2131821056): after "nicht", 'e' sorts before
	 * 'i'.
	 */
	public static final int listen_antwort_nichterledigt = 2131821054;

	public static final int listen_antwort_nichtio = 2131821055;

	public static final int listen_antwort_nichtio_kurz = 2131821056;

	public static final int listen_antwort_orange = 2131821057;

	public static final int listen_antwort_rot = 2131821058;

	public static final int listen_antwort_sonstiges = 2131821059;

	public static final int listen_antwort_zubeheben = 2131821060;

	public static final int listen_antwort_zwei = 2131821061;

	/**
	 * lizenz and its three extensions take 2131821062 to 2131821065. They are separate constants
	 * from the license entries above; nothing in the values links the two spellings.
	 */
	public static final int lizenz = 2131821062;

	public static final int lizenz_fehler = 2131821063;

	public static final int lizenz_laeuft_ab_am = 2131821064;

	public static final int lizenz_nie = 2131821065;

	/**
	 * Sorts before loeschen (2131821067): "loesche" is shared, and '_' is below 'n'.
	 */
	public static final int loesche_bilder = 2131821066;

	public static final int loeschen = 2131821067;

	/**
	 * logged_in_as and logged_out (2131821068, 2131821069) precede login_registration_or
	 * (2131821070), since "logge" and "login" split on 'g' < 'i'.
	 */
	public static final int logged_in_as = 2131821068;

	public static final int logged_out = 2131821069;

	public static final int login_registration_or = 2131821070;

	public static final int maengel = 2131821071;

	/**
	 * maengel above holds 2131821071, and this entry holds 2131821073. 2131821072 is bound to no
	 * name here.
	 */
	public static final int male = 2131821073;

	/**
	 * Follows male (2131821073), since 'l' < 'n' at the third character. It is a separate constant
	 * from maengel at 2131821071.
	 */
	public static final int mangel = 2131821074;

	/**
	 * Precedes the 39 manual_yt_ entries (2131821076 to 2131821114), since 'u' < 'y' after
	 * "manual_".
	 */
	public static final int manual_url = 2131821075;

	/**
	 * First of eleven manual_yt_android_ entries, 2131821076 to 2131821086. The matching
	 * manual_yt_ios_ group holds thirteen entries, 2131821094 to 2131821106. Equal suffixes in the
	 * two groups are therefore not a fixed distance apart: the copy_delete_link ids are 18 apart
	 * and the sort_link ids 20.
	 */
	public static final int manual_yt_android_copy_delete_link = 2131821076;

	public static final int manual_yt_android_create_inspection_link = 2131821077;

	public static final int manual_yt_android_generate_report_link = 2131821078;

	public static final int manual_yt_android_import_export_link = 2131821079;

	/**
	 * Offset 536, the midpoint of the 0 to 1073 span. Every value in this class exceeds
	 * 1073741823, half of Integer.MAX_VALUE, so adding any two of them overflows; 2131820544 +
	 * 2131820544 wraps to -31326208. Subtracting one from another stays exact, at most 1073 in
	 * size.
	 */
	public static final int manual_yt_android_inspectionlist_templates_link = 2131821080;

	public static final int manual_yt_android_quick_manual_link = 2131821081;

	public static final int manual_yt_android_racks_create_defect_link = 2131821082;

	public static final int manual_yt_android_racks_create_rack_link = 2131821083;

	public static final int manual_yt_android_racks_quick_manual_link = 2131821084;

	public static final int manual_yt_android_sort_link = 2131821085;

	public static final int manual_yt_android_text_templates_link = 2131821086;

	public static final int manual_yt_copy_delete = 2131821087;

	public static final int manual_yt_create_inspection = 2131821088;

	public static final int manual_yt_export = 2131821089;

	public static final int manual_yt_generate_report = 2131821090;

	/**
	 * manual_yt_import (2131821091), manual_yt_import_export (2131821092) and
	 * manual_yt_inspectionlist_templates (2131821093) come just before the manual_yt_ios_ group,
	 * which starts at 2131821094. "im" < "in" and "ins" < "ios" decide.
	 */
	public static final int manual_yt_import = 2131821091;

	public static final int manual_yt_import_export = 2131821092;

	public static final int manual_yt_inspectionlist_templates = 2131821093;

	public static final int manual_yt_ios_copy_delete_link = 2131821094;

	public static final int manual_yt_ios_create_inspection_link = 2131821095;

	public static final int manual_yt_ios_export_link = 2131821096;

	public static final int manual_yt_ios_generate_report_link = 2131821097;

	public static final int manual_yt_ios_import_link = 2131821098;

	public static final int manual_yt_ios_inspectionlist_templates_link = 2131821099;

	public static final int manual_yt_ios_quick_manual_link = 2131821100;

	public static final int manual_yt_ios_racks_create_defect_link = 2131821101;

	public static final int manual_yt_ios_racks_create_rack_link = 2131821102;

	public static final int manual_yt_ios_racks_quick_manual_link = 2131821103;

	public static final int manual_yt_ios_share_report_link = 2131821104;

	public static final int manual_yt_ios_sort_link = 2131821105;

	public static final int manual_yt_ios_text_templates_link = 2131821106;

	/**
	 * Resumes the plain manual_yt_ names after the ios group. This run ends with
	 * manual_yt_text_templates at 2131821114.
	 */
	public static final int manual_yt_more_manuals = 2131821107;

	public static final int manual_yt_quick_manual = 2131821108;

	public static final int manual_yt_racks_create_defect = 2131821109;

	public static final int manual_yt_racks_create_rack = 2131821110;

	public static final int manual_yt_register = 2131821111;

	public static final int manual_yt_share_report = 2131821112;

	public static final int manual_yt_sort = 2131821113;

	public static final int manual_yt_text_templates = 2131821114;

	/**
	 * massnahme (2131821115) and massnahmenplan (2131821116): the shorter name is a prefix of the
	 * longer.
	 */
	public static final int massnahme = 2131821115;

	public static final int massnahmenplan = 2131821116;

	public static final int media_in_gallerie_anzeigen = 2131821117;

	public static final int media_nicht_zusaetzlich_speichern = 2131821118;

	public static final int media_picking_activity_not_found_error = 2131821119;

	/**
	 * Sorts after the three media_ entries (2131821117 to 2131821119), since 'a' < 'e' at the
	 * fifth character. medien follows at 2131821121.
	 */
	public static final int medie = 2131821120;

	public static final int medien = 2131821121;

	/**
	 * Opens 28 menu_ entries, ending with menu_verwaltung_textvorlagen at 2131821149. Each stem
	 * comes before its extensions; for example, menu_data (2131821123) comes before
	 * menu_data_export and menu_data_import.
	 */
	public static final int menu_anmelden = 2131821122;

	public static final int menu_data = 2131821123;

	public static final int menu_data_export = 2131821124;

	public static final int menu_data_import = 2131821125;

	public static final int menu_einfuehrung = 2131821126;

	public static final int menu_einfuehrung_hilfe = 2131821127;

	public static final int menu_einfuehrung_text = 2131821128;

	public static final int menu_einfuehrung_tour = 2131821129;

	public static final int menu_mehrapps = 2131821130;

	public static final int menu_passwort_vergessen = 2131821131;

	public static final int menu_pruefungen = 2131821132;

	public static final int menu_pruefungen_kalender = 2131821133;

	public static final int menu_pruefungen_liste = 2131821134;

	public static final int menu_registrieren = 2131821135;

	public static final int menu_settings = 2131821136;

	public static final int menu_templates = 2131821137;

	public static final int menu_tests = 2131821138;

	public static final int menu_unknown = 2131821139;

	/**
	 * menu_verwaltung and its nine extensions fill 2131821140 to 2131821149. importexport precedes
	 * impressum because 'o' < 'r' after "imp".
	 */
	public static final int menu_verwaltung = 2131821140;

	public static final int menu_verwaltung_cloud = 2131821141;

	public static final int menu_verwaltung_importexport = 2131821142;

	public static final int menu_verwaltung_impressum = 2131821143;

	public static final int menu_verwaltung_medien = 2131821144;

	public static final int menu_verwaltung_profillizenz = 2131821145;

	public static final int menu_verwaltung_pruefblockvorlagen = 2131821146;

	public static final int menu_verwaltung_sprache = 2131821147;

	public static final int menu_verwaltung_support = 2131821148;

	public static final int menu_verwaltung_textvorlagen = 2131821149;

	public static final int mfg = 2131821150;

	public static final int more_points = 2131821151;

	public static final int mtrl_chip_close_icon_content_description = 2131821152;

	/**
	 * Three muster names (2131821153 to 2131821155) split after "muster" on 'f' < 'm' < 'p'.
	 */
	public static final int musterfirma = 2131821153;

	public static final int mustermann = 2131821154;

	public static final int musterpruefungen_importieren = 2131821155;

	/**
	 * nach_export_versenden and nach_nohl (2131821156, 2131821157) precede the three nachpruefung_
	 * entries (2131821158 to 2131821160), because '_' is below 'p'.
	 */
	public static final int nach_export_versenden = 2131821156;

	public static final int nach_nohl = 2131821157;

	public static final int nachpruefung_erforderlich = 2131821158;

	public static final int nachpruefung_erstellen = 2131821159;

	public static final int nachpruefung_nicht_erforderlich = 2131821160;

	/**
	 * name (2131821161) and its two extensions take the next numbers. The nativereview_ block that
	 * follows starts at 2131821164.
	 */
	public static final int name = 2131821161;

	public static final int name_ansprechpartner = 2131821162;

	public static final int name_der_pruefung = 2131821163;

	/**
	 * Sixteen nativereview_ entries span 2131821164 to 2131821179. In the feedback_ part
	 * (2131821164 to 2131821171), the dialog_ names come before option1 to option5 and thanks.
	 * pre_dialog_, title and write_review_ then follow.
	 */
	public static final int nativereview_feedback_dialog_bottom_text = 2131821164;

	public static final int nativereview_feedback_dialog_message = 2131821165;

	public static final int nativereview_feedback_option1 = 2131821166;

	public static final int nativereview_feedback_option2 = 2131821167;

	public static final int nativereview_feedback_option3 = 2131821168;

	public static final int nativereview_feedback_option4 = 2131821169;

	public static final int nativereview_feedback_option5 = 2131821170;

	public static final int nativereview_feedback_thanks = 2131821171;

	public static final int nativereview_pre_dialog_message = 2131821172;

	public static final int nativereview_pre_dialog_option1 = 2131821173;

	public static final int nativereview_pre_dialog_option2 = 2131821174;

	public static final int nativereview_pre_dialog_option3 = 2131821175;

	public static final int nativereview_title = 2131821176;

	public static final int nativereview_write_review_later = 2131821177;

	public static final int nativereview_write_review_message = 2131821178;

	public static final int nativereview_write_review_now = 2131821179;

	/**
	 * neu (2131821180) and the three neue_ entries (2131821181 to 2131821183) precede
	 * next_inspection_date (2131821184), since "neu" < "nex" at the third character.
	 */
	public static final int neu = 2131821180;

	public static final int neue_textvorlage = 2131821181;

	public static final int neue_vorlage_auswaehlen = 2131821182;

	public static final int neue_vorlage_erstellen = 2131821183;

	public static final int next_inspection_date = 2131821184;

	/**
	 * Five nfc_ entries, 2131821185 to 2131821189, followed by seven no_ entries from 2131821190,
	 * since "nf" < "no".
	 */
	public static final int nfc_dialog_message = 2131821185;

	public static final int nfc_dialog_title = 2131821186;

	public static final int nfc_empty_message = 2131821187;

	public static final int nfc_handle_message = 2131821188;

	public static final int nfc_scannen = 2131821189;

	public static final int no_elements_selected = 2131821190;

	/**
	 * no_inspectionlists (2131821191), no_internet (2131821192) and no_items (2131821193). The
	 * sixth character orders the first pair ('s' < 't'), and the fifth orders the second ('n' <
	 * 't').
	 */
	public static final int no_inspectionlists = 2131821191;

	public static final int no_internet = 2131821192;

	public static final int no_items = 2131821193;

	public static final int no_license_for_this_app_content = 2131821194;

	/**
	 * no_network (2131821195) is a prefix of no_network_connection (2131821196), so it takes the
	 * lower number.
	 */
	public static final int no_network = 2131821195;

	public static final int no_network_connection = 2131821196;

	/**
	 * Four nur_ entries (2131821197 to 2131821200) precede nutzungsbedingungen_url (2131821201),
	 * since 'r' < 't' at the third character.
	 */
	public static final int nur_abgeschlossen = 2131821197;

	public static final int nur_in_ordnung = 2131821198;

	public static final int nur_nicht_in_ordnung = 2131821199;

	public static final int nur_offen = 2131821200;

	public static final int nutzungsbedingungen_url = 2131821201;

	/**
	 * objekt (2131821202), objekt_actionbar (2131821203), then objekte (2131821204): '_' sorts
	 * before 'e' after the shared stem.
	 */
	public static final int objekt = 2131821202;

	public static final int objekt_actionbar = 2131821203;

	public static final int objekte = 2131821204;

	/**
	 * This bare stem holds 2131821205. The 48 names that extend it with an underscore follow at
	 * 2131821206 through 2131821253, so the stem and its extensions occupy 49 consecutive numbers.
	 */
	public static final int onedrive = 2131821205;

	public static final int onedrive_download_confirmation_message = 2131821206;

	public static final int onedrive_download_confirmation_title = 2131821207;

	public static final int onedrive_download_error = 2131821208;

	public static final int onedrive_download_file_no_name = 2131821209;

	public static final int onedrive_download_format_error = 2131821210;

	public static final int onedrive_download_list_files_format_error = 2131821211;

	public static final int onedrive_download_manager_message = 2131821212;

	public static final int onedrive_download_manager_title = 2131821213;

	public static final int onedrive_download_move_fail = 2131821214;

	public static final int onedrive_download_no_file = 2131821215;

	public static final int onedrive_download_progress = 2131821216;

	public static final int onedrive_download_success = 2131821217;

	public static final int onedrive_error_dialog_title = 2131821218;

	/**
	 * Thirteen ..._file_folder_dialog_ entries, 2131821219 to 2131821231, sit between the single
	 * error_dialog_title entry (2131821218) and the login entry (2131821232).
	 */
	public static final int onedrive_file_folder_dialog_back = 2131821219;

	public static final int onedrive_file_folder_dialog_cancelled = 2131821220;

	public static final int onedrive_file_folder_dialog_empty = 2131821221;

	public static final int onedrive_file_folder_dialog_error = 2131821222;

	public static final int onedrive_file_folder_dialog_get_fail = 2131821223;

	public static final int onedrive_file_folder_dialog_list_item_count_files = 2131821224;

	public static final int onedrive_file_folder_dialog_list_item_empty_folder = 2131821225;

	public static final int onedrive_file_folder_dialog_navigation_error = 2131821226;

	public static final int onedrive_file_folder_dialog_navigation_json_error = 2131821227;

	public static final int onedrive_file_folder_dialog_not_signed_in = 2131821228;

	public static final int onedrive_file_folder_dialog_ok = 2131821229;

	public static final int onedrive_file_folder_dialog_title = 2131821230;

	public static final int onedrive_file_folder_dialog_unsupported_file = 2131821231;

	public static final int onedrive_login = 2131821232;

	public static final int onedrive_logout = 2131821233;

	public static final int onedrive_missing_permissions = 2131821234;

	public static final int onedrive_progress_dialog_message = 2131821235;

	public static final int onedrive_progress_dialog_title = 2131821236;

	public static final int onedrive_share_select_target_title = 2131821237;

	/**
	 * The six ..._signin_ entries (2131821238 to 2131821243) come before the two ..._signout_ ones
	 * (2131821244, 2131821245), since 'i' < 'o' right after "sign".
	 */
	public static final int onedrive_signin_application_not_initialized = 2131821238;

	public static final int onedrive_signin_cancelled = 2131821239;

	public static final int onedrive_signin_client_creation_fail = 2131821240;

	public static final int onedrive_signin_fail = 2131821241;

	public static final int onedrive_signin_get_account_failed = 2131821242;

	public static final int onedrive_signin_success = 2131821243;

	public static final int onedrive_signout_fail = 2131821244;

	public static final int onedrive_signout_success = 2131821245;

	public static final int onedrive_status_logged_in = 2131821246;

	public static final int onedrive_status_logged_out = 2131821247;

	/**
	 * The six ..._upload_ entries (2131821248 to 2131821253) close this stem group.
	 * organisation_in_app follows at 2131821254.
	 */
	public static final int onedrive_upload_error = 2131821248;

	public static final int onedrive_upload_progress = 2131821249;

	public static final int onedrive_upload_read_file_error = 2131821250;

	public static final int onedrive_upload_session_create_fail = 2131821251;

	public static final int onedrive_upload_session_get_fail = 2131821252;

	public static final int onedrive_upload_success = 2131821253;

	public static final int organisation_in_app = 2131821254;

	public static final int ort = 2131821255;

	public static final int overscreen_help = 2131821256;

	public static final int package_name = 2131821257;

	public static final int parsing_failed = 2131821258;

	/**
	 * password_reset_failed_title, password_reset_successful_message and
	 * password_toggle_content_description (2131821259 to 2131821261) precede passwort
	 * (2131821262). "passwor" is shared, and 'd' < 't'.
	 */
	public static final int password_reset_failed_title = 2131821259;

	public static final int password_reset_successful_message = 2131821260;

	public static final int password_toggle_content_description = 2131821261;

	/**
	 * passwort (2131821262) and four passwort_ extensions run to 2131821266, in the order
	 * eingeben, vergessen, wiederholen, zuruecksetzen.
	 */
	public static final int passwort = 2131821262;

	public static final int passwort_eingeben = 2131821263;

	public static final int passwort_vergessen = 2131821264;

	public static final int passwort_wiederholen = 2131821265;

	public static final int passwort_zuruecksetzen = 2131821266;

	/**
	 * Is a prefix of the two eye_mask_ names (2131821268, 2131821269).
	 * path_password_strike_through comes last at 2131821270, since 'e' < 's'.
	 */
	public static final int path_password_eye = 2131821267;

	public static final int path_password_eye_mask_strike_through = 2131821268;

	public static final int path_password_eye_mask_visible = 2131821269;

	public static final int path_password_strike_through = 2131821270;

	/**
	 * Opens 51 pdf_ entries on consecutive numbers, ending with pdf_verzeichnis_anzahl_bewertungen
	 * at 2131821321.
	 */
	public static final int pdf_anrede = 2131821271;

	public static final int pdf_anrede_default = 2131821272;

	public static final int pdf_ansehen = 2131821273;

	public static final int pdf_assessment_calculation = 2131821274;

	public static final int pdf_bereits_vorhanden = 2131821275;

	/**
	 * Fifteen pdf_dialog_ entries, 2131821276 to 2131821290. Within them, fotos_extra, fotos_klein
	 * and fotos_normal split on 'e' < 'k' < 'n'.
	 */
	public static final int pdf_dialog_fotos_extra = 2131821276;

	public static final int pdf_dialog_fotos_klein = 2131821277;

	public static final int pdf_dialog_fotos_normal = 2131821278;

	public static final int pdf_dialog_massnahmenplan = 2131821279;

	public static final int pdf_dialog_nicht_ueberschreiben = 2131821280;

	public static final int pdf_dialog_no_elements = 2131821281;

	public static final int pdf_dialog_no_elements_for_selection = 2131821282;

	public static final int pdf_dialog_pruefprotokoll = 2131821283;

	public static final int pdf_dialog_regalbelastungsschild = 2131821284;

	public static final int pdf_dialog_sektionstitel = 2131821285;

	public static final int pdf_dialog_show_signatures_on_every_inspectionlist_page = 2131821286;

	public static final int pdf_dialog_spezielleanhaenge_regal = 2131821287;

	public static final int pdf_dialog_spezielleanhaenge_titel = 2131821288;

	public static final int pdf_dialog_ueberschreiben = 2131821289;

	public static final int pdf_dialog_ueberschreiben_titel = 2131821290;

	/**
	 * pdf_error (2131821291), pdf_erstellt_mit and pdf_erzeugen follow the pdf_dialog_ block
	 * because "di" < "er". After "pdf_er", the letters 'r', 's' and 'z' decide.
	 */
	public static final int pdf_error = 2131821291;

	public static final int pdf_erstellt_mit = 2131821292;

	public static final int pdf_erzeugen = 2131821293;

	public static final int pdf_hint_no_license_for_specific_app_content = 2131821294;

	/**
	 * Precedes pdf_inhalt_default and pdf_inhalt_titel (2131821296, 2131821297). Between those two
	 * extensions, 'd' < 't'.
	 */
	public static final int pdf_inhalt = 2131821295;

	public static final int pdf_inhalt_default = 2131821296;

	public static final int pdf_inhalt_titel = 2131821297;

	public static final int pdf_option_new_page_per_inspection_item = 2131821298;

	public static final int pdf_option_show_assessment_calculation = 2131821299;

	public static final int pdf_option_show_signature_on_all_inspection_items = 2131821300;

	public static final int pdf_outofmemory_error = 2131821301;

	public static final int pdf_overwrite_hint = 2131821302;

	public static final int pdf_photo_error = 2131821303;

	public static final int pdf_senden = 2131821304;

	/**
	 * pdf_spezial_auswahl and its three extensions (2131821305 to 2131821308) come before the nine
	 * pdf_spezielleanhaenge_regal entries (2131821309 to 2131821317), since "spezia" < "spezie".
	 */
	public static final int pdf_spezial_auswahl = 2131821305;

	public static final int pdf_spezial_auswahl_maengel_pruefliste_waehlen = 2131821306;

	public static final int pdf_spezial_auswahl_pruefliste_waehlen = 2131821307;

	public static final int pdf_spezial_auswahl_pruefobjekte_waehlen = 2131821308;

	public static final int pdf_spezielleanhaenge_regal = 2131821309;

	public static final int pdf_spezielleanhaenge_regal_classification = 2131821310;

	public static final int pdf_spezielleanhaenge_regal_gelb = 2131821311;

	public static final int pdf_spezielleanhaenge_regal_gruen = 2131821312;

	public static final int pdf_spezielleanhaenge_regal_orange = 2131821313;

	/**
	 * rot1 and rot2 (2131821314, 2131821315) precede satz (2131821316) and zustand (2131821317)
	 * because 'r' < 's' < 'z'. The digits only order the two rot entries between themselves.
	 */
	public static final int pdf_spezielleanhaenge_regal_rot1 = 2131821314;

	public static final int pdf_spezielleanhaenge_regal_rot2 = 2131821315;

	public static final int pdf_spezielleanhaenge_regal_satz = 2131821316;

	public static final int pdf_spezielleanhaenge_regal_zustand = 2131821317;

	public static final int pdf_success = 2131821318;

	public static final int pdf_uebersicht = 2131821319;

	public static final int pdf_uebersicht_titel = 2131821320;

	public static final int pdf_verzeichnis_anzahl_bewertungen = 2131821321;

	/**
	 * Six permission_ entries, 2131821322 to 2131821327. The four denied_dialog_ names precede
	 * denied_toast ('d' < 't'), and within them title comes before writestorage_description ('t' <
	 * 'w').
	 */
	public static final int permission_denied_dialog_camera_description = 2131821322;

	public static final int permission_denied_dialog_contacts_description = 2131821323;

	public static final int permission_denied_dialog_title = 2131821324;

	public static final int permission_denied_dialog_writestorage_description = 2131821325;

	public static final int permission_denied_toast = 2131821326;

	public static final int permission_granted = 2131821327;

	/**
	 * Precedes photo_editor (2131821329) and its nine extensions up to 2131821338. photo_library
	 * follows at 2131821339, since 'e' < 'l'.
	 */
	public static final int photo_camera = 2131821328;

	public static final int photo_editor = 2131821329;

	public static final int photo_editor_brush_settings_title = 2131821330;

	public static final int photo_editor_brush_size = 2131821331;

	public static final int photo_editor_eraser_settings_title = 2131821332;

	/**
	 * Name is used exactly as spelled. It sorts after photo_editor_eraser_settings_title
	 * (2131821332) because 's' precedes 'z' at the position where the two stems first differ, so
	 * it takes the next number, 2131821333.
	 */
	public static final int photo_editor_erazer_size = 2131821333;

	public static final int photo_editor_label_brush = 2131821334;

	public static final int photo_editor_label_eraser = 2131821335;

	public static final int photo_editor_label_settings = 2131821336;

	public static final int photo_editor_label_undo = 2131821337;

	public static final int photo_editor_save_message = 2131821338;

	public static final int photo_library = 2131821339;

	public static final int please_fill = 2131821340;

	public static final int please_select = 2131821341;

	public static final int please_try_again_later = 2131821342;

	/**
	 * Four plv_ entries (2131821343 to 2131821346), then plz at 2131821347; "plv" and "plz" split
	 * on 'v' < 'z'.
	 */
	public static final int plv_aktualisieren = 2131821343;

	public static final int plv_exportieren = 2131821344;

	public static final int plv_importieren = 2131821345;

	public static final int plv_loeschen = 2131821346;

	public static final int plz = 2131821347;

	/**
	 * pr_bilder and its two extensions, then pr_exportieren, pr_importieren and pr_loeschen, fill
	 * 2131821348 to 2131821353. pricing_url (2131821354) follows all six because '_' after "pr" is
	 * below 'i'.
	 */
	public static final int pr_bilder = 2131821348;

	public static final int pr_bilder_exportieren = 2131821349;

	public static final int pr_bilder_loeschen = 2131821350;

	public static final int pr_exportieren = 2131821351;

	public static final int pr_importieren = 2131821352;

	public static final int pr_loeschen = 2131821353;

	public static final int pricing_url = 2131821354;

	/**
	 * pricing_url above holds 2131821354, and this entry holds 2131821356. 2131821355 is bound to
	 * no name here. This is the last of the eleven unused numbers in the range.
	 */
	public static final int protokoll = 2131821356;

	public static final int pruefdatum = 2131821357;

	/**
	 * pruefer (2131821358) precedes pruefer_name and pruefer_unterschrift (2131821359,
	 * 2131821360). prueffrage follows at 2131821361, since 'e' < 'f' after "pruef".
	 */
	public static final int pruefer = 2131821358;

	public static final int pruefer_name = 2131821359;

	public static final int pruefer_unterschrift = 2131821360;

	public static final int prueffrage = 2131821361;

	/**
	 * pruefliste (2131821362) heads nineteen pruefliste_ entries, 2131821363 to 2131821381.
	 */
	public static final int pruefliste = 2131821362;

	public static final int pruefliste_als_vorlage_gespeichert = 2131821363;

	public static final int pruefliste_als_vorlage_speichern = 2131821364;

	/**
	 * Each of attrib1 to attrib4 takes a number, and its named extension takes the next one
	 * (2131821365 to 2131821372). pruefliste_attribute comes after all eight at 2131821373,
	 * because the digits '1' to '4' sort below 'u'.
	 */
	public static final int pruefliste_attrib1 = 2131821365;

	public static final int pruefliste_attrib1_regalgang = 2131821366;

	public static final int pruefliste_attrib2 = 2131821367;

	public static final int pruefliste_attrib2_regalfeld = 2131821368;

	public static final int pruefliste_attrib3 = 2131821369;

	public static final int pruefliste_attrib3_fachebene = 2131821370;

	public static final int pruefliste_attrib4 = 2131821371;

	public static final int pruefliste_attrib4_palettenplatz = 2131821372;

	public static final int pruefliste_attribute = 2131821373;

	public static final int pruefliste_hinzufuegen = 2131821374;

	public static final int pruefliste_systemvorlage = 2131821375;

	public static final int pruefliste_uservorlage = 2131821376;

	public static final int pruefliste_vorlage = 2131821377;

	public static final int pruefliste_vorlagen = 2131821378;

	public static final int pruefliste_vorlagen_loeschen = 2131821379;

	public static final int pruefliste_vorlagen_loeschen_text = 2131821380;

	public static final int pruefliste_vorlagentyp = 2131821381;

	/**
	 * Stem before extensions: every pruefliste_ entry (the last is pruefliste_vorlagentyp at
	 * 2131821381) precedes this one at 2131821382, since '_' sorts below 'n'. prueflistenvorlagen_
	 * entries then follow it.
	 */
	public static final int prueflisten = 2131821382;

	/**
	 * Two prueflistenvorlagen_ entries, 2131821383 and 2131821384, follow the bare prueflisten
	 * stem.
	 */
	public static final int prueflistenvorlagen_context_help = 2131821383;

	public static final int prueflistenvorlagen_importiert = 2131821384;

	/**
	 * pruefobjekt (2131821385) heads 21 pruefobjekt_ entries, 2131821386 to 2131821406.
	 */
	public static final int pruefobjekt = 2131821385;

	public static final int pruefobjekt_als_abgeschlossen_markieren = 2131821386;

	/**
	 * Same pattern as the pruefliste attributes: six attribN entries, each followed by an
	 * extension, fill 2131821387 to 2131821398, and pruefobjekt_attribute follows at 2131821399.
	 */
	public static final int pruefobjekt_attrib1 = 2131821387;

	public static final int pruefobjekt_attrib1_standort = 2131821388;

	public static final int pruefobjekt_attrib2 = 2131821389;

	public static final int pruefobjekt_attrib2_hersteller = 2131821390;

	public static final int pruefobjekt_attrib3 = 2131821391;

	public static final int pruefobjekt_attrib3_typbezeichnung = 2131821392;

	public static final int pruefobjekt_attrib4 = 2131821393;

	public static final int pruefobjekt_attrib4_baujahr = 2131821394;

	public static final int pruefobjekt_attrib5 = 2131821395;

	public static final int pruefobjekt_attrib5_regalart = 2131821396;

	public static final int pruefobjekt_attrib6 = 2131821397;

	public static final int pruefobjekt_attrib6_regalbedienung = 2131821398;

	public static final int pruefobjekt_attribute = 2131821399;

	/**
	 * Heads five extensions up to 2131821405: aus_vorlage, leer, scanne_code, scanne_nfc, suche.
	 */
	public static final int pruefobjekt_erstellen = 2131821400;

	public static final int pruefobjekt_erstellen_aus_vorlage = 2131821401;

	public static final int pruefobjekt_erstellen_leer = 2131821402;

	public static final int pruefobjekt_erstellen_scanne_code = 2131821403;

	public static final int pruefobjekt_erstellen_scanne_nfc = 2131821404;

	public static final int pruefobjekt_erstellen_suche = 2131821405;

	public static final int pruefobjekt_suchen = 2131821406;

	/**
	 * The same underscore rule places this after all pruefobjekt_ entries. pruefobjekt_suchen is
	 * 2131821406 and this is 2131821407.
	 */
	public static final int pruefobjektverzeichnis = 2131821407;

	public static final int pruefprotokoll = 2131821408;

	/**
	 * Name is used exactly as spelled. It sorts ahead of pruefpunkt (2131821410) because '_' at
	 * the tenth character is below 't', and takes 2131821409.
	 */
	public static final int pruefpunk_hinzufuegen = 2131821409;

	/**
	 * pruefpunkt (2131821410) with _details and _typen (2131821411, 2131821412), then pruefpunkte
	 * and pruefpunkte_bearbeiten (2131821413, 2131821414), since '_' < 'e' after "pruefpunkt".
	 */
	public static final int pruefpunkt = 2131821410;

	public static final int pruefpunkt_details = 2131821411;

	public static final int pruefpunkt_typen = 2131821412;

	public static final int pruefpunkte = 2131821413;

	public static final int pruefpunkte_bearbeiten = 2131821414;

	/**
	 * pruefung (2131821415) heads eleven pruefung_ entries (2131821416 to 2131821426). pruefungen
	 * takes 2131821427, after them.
	 */
	public static final int pruefung = 2131821415;

	public static final int pruefung_als_abgeschlossen_markieren = 2131821416;

	public static final int pruefung_attribute = 2131821417;

	public static final int pruefung_defekt = 2131821418;

	/**
	 * pruefung_hint_tab1 to tab3 (2131821419 to 2131821421) come before pruefung_hinzufuegen
	 * (2131821422), since 't' < 'z' after "hin".
	 */
	public static final int pruefung_hint_tab1 = 2131821419;

	public static final int pruefung_hint_tab2 = 2131821420;

	public static final int pruefung_hint_tab3 = 2131821421;

	public static final int pruefung_hinzufuegen = 2131821422;

	public static final int pruefung_suchen = 2131821423;

	public static final int pruefung_tab_1 = 2131821424;

	public static final int pruefung_tab_2 = 2131821425;

	public static final int pruefung_tab_3 = 2131821426;

	public static final int pruefungen = 2131821427;

	public static final int pruefungen_importiert = 2131821428;

	public static final int pruefungen_mit_fristen = 2131821429;

	public static final int pruefungen_ueberschreiben = 2131821430;

	/**
	 * pruefungsdatum (2131821431) and pruefungsdatum_ende (2131821432) precede pruefungsdauer
	 * (2131821433). After "pruefungsda", 't' sorts before 'u'.
	 */
	public static final int pruefungsdatum = 2131821431;

	public static final int pruefungsdatum_ende = 2131821432;

	public static final int pruefungsdauer = 2131821433;

	/**
	 * Six pwreset_ entries, 2131821434 to 2131821439. pwreset_retry comes after both response_
	 * names because "res" < "ret".
	 */
	public static final int pwreset_data_not_found = 2131821434;

	public static final int pwreset_fehler = 2131821435;

	public static final int pwreset_response_invalid_format = 2131821436;

	public static final int pwreset_response_invalid_input = 2131821437;

	public static final int pwreset_response_sending_email_failed = 2131821438;

	public static final int pwreset_retry = 2131821439;

	public static final int qrcode_scannen = 2131821440;

	public static final int ratingdialog_button_cancel = 2131821441;

	public static final int ratingdialog_button_ok = 2131821442;

	public static final int ratingdialog_message = 2131821443;

	public static final int ratingdialog_title = 2131821444;

	/**
	 * regal (2131821445) opens a run through regalhersteller (2131821457). Its six regal_
	 * extensions come first, then regalart, regalbedienung, regale and regalhersteller, ordered by
	 * 'a' < 'b' < 'e' < 'h'.
	 */
	public static final int regal = 2131821445;

	public static final int regal_hint_tab1 = 2131821446;

	public static final int regal_hint_tab2 = 2131821447;

	public static final int regal_hint_tab3 = 2131821448;

	public static final int regal_tab_1 = 2131821449;

	public static final int regal_tab_2 = 2131821450;

	public static final int regal_tab_3 = 2131821451;

	public static final int regalart = 2131821452;

	public static final int regalart_waehlen = 2131821453;

	public static final int regalbedienung = 2131821454;

	public static final int regalbedienung_waehlen = 2131821455;

	public static final int regale = 2131821456;

	public static final int regalhersteller = 2131821457;

	/**
	 * Follows every regal name, since "rega" < "regi". The six registration_ entries and
	 * registrieren follow, up to 2131821465.
	 */
	public static final int registered_as = 2131821458;

	public static final int registration_data_not_found = 2131821459;

	public static final int registration_fehler = 2131821460;

	public static final int registration_fehler_title = 2131821461;

	public static final int registration_response_email_already_taken = 2131821462;

	public static final int registration_response_invalid_format = 2131821463;

	public static final int registration_response_invalid_input = 2131821464;

	public static final int registrieren = 2131821465;

	public static final int report_problem = 2131821466;

	public static final int request_credentials = 2131821467;

	/**
	 * risikomatrix (2131821468) and its two extensions take the next two numbers, 2131821469 and
	 * 2131821470.
	 */
	public static final int risikomatrix = 2131821468;

	public static final int risikomatrix_eintrittswahrscheinlichkeit = 2131821469;

	public static final int risikomatrix_schadenshoehe = 2131821470;

	public static final int save = 2131821471;

	public static final int schliessen = 2131821472;

	/**
	 * Seven search_ entries run from 2131821473 to 2131821479. The four search_from_code_scanner
	 * names come after the two search_by_ names ('b' < 'f') and before search_menu_title ('f' <
	 * 'm').
	 */
	public static final int search_by_scan_code_id = 2131821473;

	public static final int search_by_text = 2131821474;

	public static final int search_from_code_scanner = 2131821475;

	public static final int search_from_code_scanner_empty_code = 2131821476;

	public static final int search_from_code_scanner_found_multiple_items_please_select = 2131821477;

	public static final int search_from_code_scanner_no_item_found = 2131821478;

	public static final int search_menu_title = 2131821479;

	public static final int seite = 2131821480;

	public static final int seite_von = 2131821481;

	/**
	 * sektion (2131821482) heads three sektion_ extensions, followed by sektionen_bearbeiten
	 * (2131821486) and sektionsname (2131821487), as '_' < 'e' < 's'.
	 */
	public static final int sektion = 2131821482;

	public static final int sektion_beschreibung_bearbeiten = 2131821483;

	public static final int sektion_hinzufuegen = 2131821484;

	public static final int sektion_loeschen = 2131821485;

	public static final int sektionen_bearbeiten = 2131821486;

	public static final int sektionsname = 2131821487;

	public static final int select_file = 2131821488;

	public static final int senden_an = 2131821489;

	/**
	 * Eight share_ entries, 2131821490 to 2131821497. Each of pdf, soy and xml is followed by its
	 * _beschreibung form at the next number. share_title sits between the soy and xml pairs.
	 */
	public static final int share_message = 2131821490;

	public static final int share_pdf = 2131821491;

	public static final int share_pdf_beschreibung = 2131821492;

	public static final int share_soy = 2131821493;

	public static final int share_soy_beschreibung = 2131821494;

	public static final int share_title = 2131821495;

	public static final int share_xml = 2131821496;

	public static final int share_xml_beschreibung = 2131821497;

	public static final int shop = 2131821498;

	public static final int show_only_specific_lang_objects = 2131821499;

	public static final int show_profile = 2131821500;

	/**
	 * sort (2131821501) is a prefix of sortieren (2131821502), which is in turn a prefix of
	 * sortieren_filtern (2131821503).
	 */
	public static final int sort = 2131821501;

	public static final int sortieren = 2131821502;

	public static final int sortieren_filtern = 2131821503;

	/**
	 * Holds 2131821504, one above sortieren_filtern and one below speichern. As with the entry at
	 * 2131820674, the number follows this field's place in the list and cannot be inferred from
	 * its spelling.
	 */
	public static final int dravanex_url = 2131821504;

	public static final int speichern = 2131821505;

	public static final int speicherort = 2131821506;

	/**
	 * sprache (2131821507) and three extensions, 2131821508 to 2131821510, in the order andere,
	 * nicht_unterstuetzt, text.
	 */
	public static final int sprache = 2131821507;

	public static final int sprache_andere = 2131821508;

	public static final int sprache_nicht_unterstuetzt = 2131821509;

	public static final int sprache_text = 2131821510;

	/**
	 * Seven ssl_ entries, 2131821511 to 2131821517. ssl_unknown precedes ssl_untrusted, since 'k'
	 * < 't' after "ssl_un".
	 */
	public static final int ssl_certificate_error = 2131821511;

	public static final int ssl_continue_anyway = 2131821512;

	public static final int ssl_expired = 2131821513;

	public static final int ssl_idmismatch = 2131821514;

	public static final int ssl_notyetvalid = 2131821515;

	public static final int ssl_unknown = 2131821516;

	public static final int ssl_untrusted = 2131821517;

	public static final int standort_regal = 2131821518;

	public static final int start_app = 2131821519;

	/**
	 * status (2131821520), then status_bar_notification_info_overflow (2131821521). strasse
	 * follows at 2131821522, since "sta" < "str".
	 */
	public static final int status = 2131821520;

	public static final int status_bar_notification_info_overflow = 2131821521;

	public static final int strasse = 2131821522;

	/**
	 * support_email and support_login each precede their extension (2131821523 and 2131821524,
	 * then 2131821525 and 2131821526). support_text comes last at 2131821527.
	 */
	public static final int support_email = 2131821523;

	public static final int support_email_subject = 2131821524;

	public static final int support_login = 2131821525;

	public static final int support_login_mail = 2131821526;

	public static final int support_text = 2131821527;

	public static final int system_vorlagen = 2131821528;

	public static final int tag = 2131821529;

	/**
	 * tel (2131821530) is a prefix of telefon (2131821531). termine follows at 2131821532, since
	 * 'l' < 'r' at the third character.
	 */
	public static final int tel = 2131821530;

	public static final int telefon = 2131821531;

	public static final int termine = 2131821532;

	public static final int text = 2131821533;

	/**
	 * textvorlage (2131821534) and textvorlage_einfuegen (2131821535) precede textvorlagen and its
	 * two extensions (2131821536 to 2131821538), since '_' < 'n'.
	 */
	public static final int textvorlage = 2131821534;

	public static final int textvorlage_einfuegen = 2131821535;

	public static final int textvorlagen = 2131821536;

	public static final int textvorlagen_beschreibung = 2131821537;

	public static final int textvorlagen_importiert = 2131821538;

	public static final int thema_waehlen = 2131821539;

	/**
	 * Six timelog_ entries, 2131821540 to 2131821545. button_start precedes button_stop ('a' <
	 * 'o'), and button_stop is a prefix of button_stopother. timeout follows at 2131821546, since
	 * "timel" < "timeo".
	 */
	public static final int timelog_button_start = 2131821540;

	public static final int timelog_button_stop = 2131821541;

	public static final int timelog_button_stopother = 2131821542;

	public static final int timelog_dialog_other_running = 2131821543;

	public static final int timelog_hint_other = 2131821544;

	public static final int timelog_title = 2131821545;

	public static final int timeout = 2131821546;

	public static final int titel = 2131821547;

	/**
	 * For each N, tourN_text precedes tourN_title ('e' < 'i' after "t"), so each pair takes two
	 * consecutive numbers, starting here with 2131821548 and 2131821549.
	 */
	public static final int tour1_text = 2131821548;

	public static final int tour1_title = 2131821549;

	public static final int tour2_text = 2131821550;

	public static final int tour2_title = 2131821551;

	public static final int tour3_text = 2131821552;

	public static final int tour3_title = 2131821553;

	public static final int tour4_text = 2131821554;

	public static final int tour4_title = 2131821555;

	/**
	 * Takes the number right after tour4_title (2131821555 to 2131821556) with no skipped value.
	 * The digit in a tourN name is not tied to any offset in the numbering.
	 */
	public static final int tour6_text = 2131821556;

	public static final int tour6_title = 2131821557;

	/**
	 * Eight transition_ entries, 2131821558 to 2131821565. Each of pruefliste, pruefobjekt and
	 * pruefung is followed by its _neu form. pruefungen comes after pruefung_neu because '_' <
	 * 'n'.
	 */
	public static final int transition_pruefliste = 2131821558;

	public static final int transition_pruefliste_neu = 2131821559;

	public static final int transition_pruefobjekt = 2131821560;

	public static final int transition_pruefobjekt_neu = 2131821561;

	public static final int transition_pruefung = 2131821562;

	public static final int transition_pruefung_neu = 2131821563;

	public static final int transition_pruefungen = 2131821564;

	public static final int transition_title = 2131821565;

	/**
	 * Follows all transition_ entries, since "tra" < "tre". The four tv_ entries then take
	 * 2131821567 to 2131821570.
	 */
	public static final int tree = 2131821566;

	public static final int tv_exportieren = 2131821567;

	public static final int tv_importieren = 2131821568;

	public static final int tv_kombiniert = 2131821569;

	public static final int tv_loeschen = 2131821570;

	/**
	 * Four ucrop_ entries, 2131821571 to 2131821574: crop, error_input_data_is_absent,
	 * label_original, mutate_exception_hint.
	 */
	public static final int ucrop_crop = 2131821571;

	public static final int ucrop_error_input_data_is_absent = 2131821572;

	public static final int ucrop_label_original = 2131821573;

	public static final int ucrop_mutate_exception_hint = 2131821574;

	public static final int uhrzeit = 2131821575;

	/**
	 * unterschrift (2131821576) and unterschrift_erfolgt (2131821577) precede the seven unzip_
	 * entries (2131821578 to 2131821584), since "unt" < "unz".
	 */
	public static final int unterschrift = 2131821576;

	public static final int unterschrift_erfolgt = 2131821577;

	public static final int unzip_didnt_found_package = 2131821578;

	public static final int unzip_fehler = 2131821579;

	public static final int unzip_multiple_packages = 2131821580;

	public static final int unzip_no_inspections = 2131821581;

	/**
	 * The three unzip_wrong_ names (2131821582 to 2131821584) are ordered dbversion, infofile,
	 * package by 'd' < 'i' < 'p'.
	 */
	public static final int unzip_wrong_dbversion = 2131821582;

	public static final int unzip_wrong_infofile = 2131821583;

	public static final int unzip_wrong_package = 2131821584;

	public static final int update_dialog_message = 2131821585;

	public static final int update_dialog_title = 2131821586;

	public static final int user = 2131821587;

	public static final int verantwortlich = 2131821588;

	public static final int verarbeite = 2131821589;

	/**
	 * video (2131821590), video_camera, video_library, then videotutorials_url (2131821593): '_' <
	 * 't' after "video".
	 */
	public static final int video = 2131821590;

	public static final int video_camera = 2131821591;

	public static final int video_library = 2131821592;

	public static final int videotutorials_url = 2131821593;

	public static final int von = 2131821594;

	public static final int vorgang_abbrechen = 2131821595;

	public static final int vorhandene_pdfs_ueberschreiben = 2131821596;

	public static final int web = 2131821597;

	public static final int weiter = 2131821598;

	public static final int wiederholungspruefung_erstellen = 2131821599;

	/**
	 * Four wrong_ entries, 2131821600 to 2131821603, in the order email_format, extension,
	 * mimetype, password_length.
	 */
	public static final int wrong_email_format = 2131821600;

	public static final int wrong_extension = 2131821601;

	public static final int wrong_mimetype = 2131821602;

	public static final int wrong_password_length = 2131821603;

	/**
	 * Offset 1060, index 1049. A separate id from share_xml (2131821496) and
	 * share_xml_beschreibung (2131821497); shared words in names imply no relation between values.
	 */
	public static final int xml = 2131821604;

	/**
	 * Three entries sharing this stem, 2131821605 to 2131821607, in the order channel,
	 * long_manuals, quick_manuals.
	 */
	public static final int youtube_manuals_channel = 2131821605;

	public static final int youtube_manuals_long_manuals = 2131821606;

	public static final int youtube_manuals_quick_manuals = 2131821607;

	/**
	 * Precedes zeige_pruefungen (2131821609), since "zeic" < "zeig".
	 */
	public static final int zeichnen = 2131821608;

	public static final int zeige_pruefungen = 2131821609;

	public static final int zip_fehler = 2131821610;

	public static final int zuletzt_genutzte_vorlage_auswaehlen = 2131821611;

	public static final int zusatz = 2131821612;

	public static final int zweiter_anderer_speicherort = 2131821613;

	/**
	 * First of four zxing_ entries, which take the top four numbers, 2131821614 to 2131821617.
	 * They follow zweiter_anderer_speicherort (2131821613) because 'w' < 'x' at the second
	 * character.
	 */
	public static final int zxing_app_name = 2131821614;

	public static final int zxing_button_ok = 2131821615;

	/**
	 * Second-to-last value. This entry (2131821616) and zxing_msg_default_status (2131821617)
	 * split after "zxing_msg_" on 'c' < 'd'.
	 */
	public static final int zxing_msg_camera_framework_bug = 2131821616;

	/**
	 * Highest value in the class, 2131821617. Subtracting the first value, 2131820544, gives 1073.
	 */
	public static final int zxing_msg_default_status = 2131821617;

}
