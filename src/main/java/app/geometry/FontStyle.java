/*
 * Font description built from a family name and a style bit mask, with a readable label produced
 * by describe.
 */
package app.geometry;

public class FontStyle {
    /* Tyylibitit: 1 = lihavoitu, 2 = kursivoitu */
    public FontStyle(String family, int typeface, int size) {
        this.name = family;
        if ((typeface & 1) == 1) this.bold = true;
        if ((typeface & 2) == 2) this.italic = true;
    }

    private String name;

    public String getName() {
        return name;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    private boolean bold;
    private boolean italic;

    public String describe() {
        // Builds the label from the family name plus the style words: family "Serif" with typeface
        // 3 gives "Serif Bold Italic", and typeface 0 gives just "Serif".
        return this.name + (isBold() ? " Bold" : "")+ (isItalic() ? " Italic" : "");
    }
}
