/*
 * String helpers: blank checks that treat null and space-only text alike, null-tolerant equality,
 * joining that skips blank parts, zero-padding of a leading number, lookup of Android string
 * resources by a marker prefix, and filtering text down to characters an XML serializer accepts.
 * Several public methods only forward to one implementation, so changing isBlank,
 * padNumericPrefix, joinStrings, areEqualNullSafe, removeNewlines or resolveResourceString changes
 * those aliases too. The static logger is created lazily and shared by the XML and resource
 * helpers.
 */
package com.dravanex.checklist.helper;

import android.content.Context;
import android.util.Pair;
import android.util.Xml;

import app.core.CheckListApp;
import com.dravanex.checklist.data.LabelValue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

public class StringUtils {

	/**
	 * Holds the lazily created logger handed out by getLogger.
	 */
	private static TagLogger alphabet;

	/**
	 * Rewrites text so its leading digits become a number zero-padded to numberLength, followed by
	 * the rest unchanged. With numberLength 5: "007abc" splits into 007 and abc, parses to 7, gets
	 * four zeros and gives "00007abc"; "abc" gives "AAAAAabc"; blank text gives "00000". A longer
	 * number is kept whole, and any exception, such as digits beyond the long range, returns the
	 * input unchanged.
	 */
	public static String padNumericPrefix(String text, int numberLength) {
		String strReturnValue = "";

		try {
			if (isBlank(text)) {
				for (int i = 0; i < numberLength; i++) {
					strReturnValue += "0";
				}
			} else {
				// Numbers
				ArrayList<String> numbers = new ArrayList<String>();
				numbers.add("0");
				numbers.add("1");
				numbers.add("2");
				numbers.add("3");
				numbers.add("4");
				numbers.add("5");
				numbers.add("6");
				numbers.add("7");
				numbers.add("8");
				numbers.add("9");

				// Split number
				char[] chItems = text.toCharArray();
				String strNumber = "";
				String strText = "";

				// Alle Eingaben einsammeln, solange Ganzzahlen zugeordnet
				// werden konnten
				for (int j = 0; j < text.length(); j++) {
					// Once the first non-digit appears, every later character, digits included,
					// goes to the text part, so "12a3" splits into 12 and a3.
					if (strText.length() > 0
							|| !numbers.contains("" + chItems[j])) {// Der Text
																	// wird nur
																	// ab
																	// Buchstaben
																	// an
																	// hinzugefügt
																	// (weil
																	// dann die
																	// Zahl
																	// vorbei
																	// ist)
						strText += chItems[j];
					} else {
						strNumber += chItems[j];
					}
				}

				// If number is NOT empty
				if (strNumber.length() > 0) {
					// Number (without leading 0)
					strReturnValue += (Long.parseLong(strNumber) + "");

					// Padding
					int numberWithPaddingLength = numberLength - (Long.parseLong(strNumber) + "").length();
					// Padding is counted from the parsed value, so leading zeros in the input are
					// dropped first and do not count toward numberLength.
					if (numberWithPaddingLength > 0) {
						for (int j = 0; j < numberWithPaddingLength; j++) {
							strReturnValue = "0" + strReturnValue;
						}
					}
				} else { // if number is empty
					for (int j = 0; j < numberLength; j++) {
						strReturnValue = "A" + strReturnValue;
					}
				}

				strReturnValue += strText;
			}
		} catch (Exception e) {
			strReturnValue = text;
		}

		return strReturnValue;
	}
	
	/**
	 * Returns true whenever either argument is null, whatever the other holds; two non-null
	 * strings must match exactly and case-sensitively, so " " and "" differ.
	 */
	public static boolean isEqualOrBlank(String a, String b) {
		if(a == null && isBlank(b)) {
			return true;
		}
		if(b == null && isBlank(a)) {
			return true;
		}
		if(b == null || a == null) {
			return true;
		}
		
		return a.equals(b);
	}

	/**
	 * Replaces both real newline characters and the literal two-character sequence backslash-n
	 * with a single space; blank or null input is returned as given.
	 */
	public static String removeNewlines(String value) {
		if (isBlank(value)){
			return value;
		}
		
		if(value.contains("\n")) {
			value = value.replace("\n", " ");
		}
		if(value.contains("\\n")) {
			value = value.replace("\\n", " ");
		}

		return value;
	}

	/**
	 * Only the space character is removed before the emptiness test, so a lone tab or newline
	 * counts as not blank.
	 */
	public static boolean isBlank(String value) {
		if (value == null) {
			return true;
		}
		return value.replace(" ", "").equals("");
	}

	public static boolean isEmpty(String value) {
		return isBlank(value);
	}

	public static boolean isNullOrEmpty(String value) {
		return isBlank(value);
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public static boolean isEqual(String a, String b) {
		return areEqualNullSafe(a, b);
	}

	public static boolean areEqual(String a, String b) {
		return areEqualNullSafe(a, b);
	}

	public static String join(String between, String... strings) {
		return joinStrings(between, strings);
	}

	public static String padToLength(String text, int numberLength) {
		return padNumericPrefix(text, numberLength);
	}

	public static String padNumbers(String text, int numberLength) {
		return padNumericPrefix(text, numberLength);
	}

	public static String localize(String strEnglishVersion, Context context) {
		return resolveResourceString(strEnglishVersion, context);
	}

	public static String normalize(String value) {
		return removeNewlines(value);
	}

	public static TagLogger getLogger() {
		if(alphabet == null) {
			alphabet = new TagLogger(StringUtils.class);
		}
			
		return alphabet;
	}

	public static String defaultIfBlank(String value, String newValueIfBlank) {
		if(isBlank(value)) {
			return newValueIfBlank;
		}
		return value;
	}

	/**
	 * Walks the string one char at a time and returns the chars that were kept, with a flag that
	 * turns false if any char was dropped or any serializer step failed. Newlines are kept only
	 * when newLinePossible is set, and dropping a newline leaves the flag unchanged. Each kept
	 * char is first passed to serializer.text, so a char the serializer rejects throws, is caught
	 * for that char alone and is left out.
	 */
	public static Pair<String, Boolean> sanitizeForXml(String string, boolean newLinePossible) {
		String cleanedContentForInspsInfos = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		Boolean checkCommited = true;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			int i = 0;
			// toCharArray runs inside the outer try, so a null string ends in the outer catch and
			// yields an empty result with false.
			for(Character c : string.toCharArray()) {
				String strC = Character.toString(c);
				try {
					if (strC.equals("\n")) {
						if(newLinePossible) {
							//Commit sanitized
							serializer.text(strC);
							cleanedContentForInspsInfos += strC;
						} else {
							if (CheckListApp.getInstanceOrFail().isUpdated()) {
								StringUtils.getLogger().logDebug("Entered new line: " + strC + " - Position: " + i + " - " + c + " - " + Character.getNumericValue(c));
							}
						}
					} else if(strC.equals("")) {
						if (CheckListApp.getInstanceOrFail().isUpdated()) {
							StringUtils.getLogger().logDebug("Cannot be serialized - empty string!: " + strC + " - Position: " + i + " - " + c + " - " + Character.getNumericValue(c));
						}
						checkCommited = false;
					} else {
						//Check character type => only commit if it isn't being ignored
						//- Ignored characters --> Code=15, Code=16, Code=18, Code=19, Code=0 
						int characterType = Character.getType(c);
						// These codes are Character.UNASSIGNED, CONTROL, FORMAT, PRIVATE_USE and
						// SURROGATE; each half of a surrogate pair has type SURROGATE, so
						// characters outside the Basic Multilingual Plane are always dropped.
						if (characterType == 0 || characterType == 15 || characterType == 16 || characterType == 18 || characterType == 19) {
							if (CheckListApp.getInstanceOrFail().isUpdated()) {
								String utf8String = "";
								String utf8StringUnsigned = "";
								for (byte b : strC.getBytes("UTF-8")) {
								    utf8String = utf8String + Integer.toHexString(b);
									utf8StringUnsigned = utf8StringUnsigned + Integer.toHexString(b & 0xFF);
								}
							
								StringUtils.getLogger().logDebug("Cannot be serialized - wrong character type!: " + 
								strC + " - Position: " + i + " - " + c + " - " + Character.getNumericValue(c) + " - " + Character.getType(c) + " - " + utf8String + " - " + utf8StringUnsigned);
							}
							checkCommited = false;
						} else {
							//Commit sanitized
							serializer.text(strC);
							cleanedContentForInspsInfos += strC;
						}
					}
				} catch(Exception e) {
					checkCommited = false;
					
					if (CheckListApp.getInstanceOrFail().isUpdated()) {
						StringUtils.getLogger().logDebug("Cannot be serialized: " + strC + " - Position: " + i + " - " + c + " - " + Character.getNumericValue(c) + " - " + Character.getType(c) + " - " + e);
						e.printStackTrace();
					}
				}
				i++;
			}
			serializer.endDocument();
			writer.close();
		} catch (Exception e1) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e1.printStackTrace();
			}
			checkCommited = false;
		}
		
		return new Pair<String, Boolean>(cleanedContentForInspsInfos, checkCommited);
	}
	
	public static String firstChar(String text) {
		if(text == null || text.length() <= 0) {
			return "";
		}
		
		return text.substring(0, 1);
	}
	
	/**
	 * Prefers the label text when it is not blank and otherwise falls back to the resolved
	 * resource label; the resource is resolved even when it goes unused, and a null LabelValue
	 * gives null.
	 */
	public static String getLabelText(LabelValue value, Context context) {
		if(value == null) {
			return null;
		}
		
		String strEnglish = value.GetLabel();
		String strRes = StringUtils.resolveResourceString(value.GetLabelRes(), context);
		
		String label = null;
		if(!StringUtils.isBlank(strEnglish)) {
			label = strEnglish;
		} else {
			label = strRes;
		}
				
		return label;
	}

	/**
	 * Null and blank items are skipped and the separator goes only between kept items, so joining
	 * "a", " ", "b" with ", " yields "a, b".
	 */
	public static String joinList(String between, ArrayList<String> list) {
		String text = "";
		
		for(String item : list) {
			if(!isBlank(item)) {
				if(!isBlank(text)) {
					text += between;
				}
				text += item;
			}
		}
		
		return text;
	}
	
	/**
	 * Non-string objects are joined by their toString text under the same blank-skipping rule, and
	 * null objects are skipped.
	 */
	public static String joinObjects(String between, Object... objects) {
		String text = "";
		
		for(Object obj : objects) {
			if(obj != null) {
				if(obj instanceof String) {
					String str = (String) obj;
					if(!isBlank(str)) {
						if(!isBlank(text)) {
							text += between;
						}
						text += str;
					}
				} else {
					if(!isBlank(obj.toString())) {
						if(!isBlank(text)) {
							text += between;
						}
						text += obj.toString();
					}
				}
			}
		}
		
		return text;
	}
	
	public static String joinStrings(String between, String... strings) {
		String text = "";
		
		if(strings != null && strings.length > 0) {
			for(String str : strings) {
				if(!isBlank(str)) {
					if(!isBlank(text)) {
						text += between;
					}
					text += str;
				}
			}
		} 
		
		return text;
	}
	
	/**
	 * Two nulls count as equal and one null as unequal; otherwise String.equals decides.
	 */
	public static boolean areEqualNullSafe(String oldVal, String newVal) {
		if (oldVal == null && newVal != null) {
			return false;
		}
		if (newVal == null && oldVal != null) {
			return false;
		}
		if (newVal == null || oldVal == null) {
			return true;
		}
		
		return oldVal.equals(newVal);
	}
	
	public static String resolveResourceString(String strEnglishVersion, Context context) {
		String strReturnValue = null;
		
		// Only a value with no spaces, all lowercase and starting with androidres_ is looked up,
		// so "androidres_save" resolves the string resource named save, while "Save" or text with
		// a space passes through unchanged.
		if (!isBlank(strEnglishVersion) && (!strEnglishVersion.contains(" ") && strEnglishVersion.toLowerCase().equals(strEnglishVersion) && strEnglishVersion.startsWith("androidres_"))) {
			String strId = strEnglishVersion.replace("androidres_", "");
			try {
				// getIdentifier returns 0 when no such resource exists and getString then throws;
				// the catch logs this and the input text is kept.
				strReturnValue = context.getResources().getString(context.getResources().getIdentifier(strId, "string", context.getPackageName()));
			} catch (Exception e) {
				getLogger().logError("Didnt found string resource for: " + strId + " - " + e.toString());
				strReturnValue = null;
			}
		}
		if (strReturnValue != null) {
			strEnglishVersion = strReturnValue;
		}
		if (strEnglishVersion == null) {
			strEnglishVersion = "";
		}
		
		return strEnglishVersion;
	}

	private static String alphabet2;

	/**
	 * Returns between 0 and size minus 2 random characters from buildAlphabet, so a size of 2
	 * always gives an empty string. Random.nextInt needs a positive bound, so size must be at
	 * least 2, and a null size throws on unboxing.
	 */
	public static String randomString(Integer size) {		
		alphabet2 = buildAlphabet();
		
		int factor = (new Random()).nextInt(size - 1);
		
		String result = "";
		for(int i = 0; i < factor; i++) {
			result += alphabet2.charAt((new Random()).nextInt(alphabet2.length()));
		}
		
		return result;
	}

	/**
	 * Rebuilds lowercase and uppercase letters, digits and a fixed set of punctuation into the
	 * shared field alphabet2 and returns it.
	 */
	public static String buildAlphabet() {
		alphabet2 = "abcdefghijklmnopqrstuvwxyz";
		alphabet2 += alphabet2.toUpperCase();
		alphabet2 += "0123456789";
		alphabet2 += "!§$%&/()=?*+~'#,;.:-_<>{[]}";
		return alphabet2;
	}
}
