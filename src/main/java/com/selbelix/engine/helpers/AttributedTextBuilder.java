/*
 * Turns text into a styled Spannable by way of a small font-tag markup. buildFontHtml splits the
 * input on spaces and wraps each word in a font element whose face alternates between two cached
 * typefaces. parseFontTags parses that markup as XML and walks every font element in document
 * order, and appendFontNode appends each element's text and covers it with a span. The running end
 * offset of the built text is threaded from one call to the next. The span reads its face, size
 * and hex colour from the tag attributes and applies them to the paint both when measuring and
 * when drawing.
 */
package com.selbelix.engine.helpers;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

import com.selbelix.engine.theme.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper to build and parse attributed text for android, and fake bold typeface.
 */
public class AttributedTextBuilder {
    /**
     * Build an attributed text and parse it.
     * @param str - the source string
     * @param size - requested size
     * @param colorHex - color is a string of hex WITHOUT prefix '#'
     * @param res resources
     * @return Spannable string
     */
    public static Spannable buildFontHtml(String str, int size, String colorHex, Resources res) {
        // Tokens are split on single spaces only; for example, "Hello big world" gives the three
        // words Hello, big and world.
        StringTokenizer st = new StringTokenizer(str, " ");
        StringBuilder formattedString = new StringBuilder();

        // Faces alternate word by word and start with medium; in the example, Hello and world are
        // medium and big is light.
        boolean medium = true;

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() > 0){

                // Each token is HTML-encoded so that characters such as < and & inside a word
                // cannot break the XML parse in parseFontTags.
                formattedString.append(
                        "<font face=\"" +
                        (medium ? "SystemMedium" : "SystemLight")
                        + "\" size=\"" + size + "\" color=\"" + colorHex +
                                "\">" + TextUtils.htmlEncode(token)
                        + "</font>"
                );
                medium = !medium;
            }
        }

        Map<String, Typeface> typefaceMap = new HashMap<>();
        ResourceCache resourceCache = ResourceCache.getInstance();
        // Both face names are mapped to the cached typefaces, so appendFontNode finds the exact
        // Typeface instead of creating one from the family name.
        typefaceMap.put("SystemMedium", resourceCache.getTypeface("SystemMedium"));
        typefaceMap.put("SystemLight", resourceCache.getTypeface("SystemLight"));
        return parseFontTags(formattedString.toString(), typefaceMap, res);
    }

    /**
     * Appends one font element's text at offset start and returns the new end offset, or start
     * itself when the element has no text. When an attribute is absent, the defaults are face
     * System, colour 000000 and size 14. Only the element's first child is read, so its text must
     * be a single text node.
     */
    private static int appendFontNode(Node node, SpannableStringBuilder ssb, Map<String, Typeface> typefaceMap, int start, Resources res) {
        String face = "System";
        if (node.getAttributes().getNamedItem("face") != null) {
            face = node.getAttributes().getNamedItem("face").getNodeValue();
        }
        String color = "000000";
        if (node.getAttributes().getNamedItem("color") != null) {
            color = node.getAttributes().getNamedItem("color").getNodeValue();
        }
        String size = "14";
        if (node.getAttributes().getNamedItem("size") != null) {
            size = node.getAttributes().getNamedItem("size").getNodeValue();
        }
        String value = "";
        if (node.getFirstChild() != null) {
            value = node.getFirstChild().getNodeValue();
        }
        if (value.length() != 0) {
            // A colour given with a leading # is accepted as well, because the prefix is stripped
            // before HexColor parses it.
            if (color.charAt(0) == '#') {
                color = color.substring(1, color.length());
            }
            // Offsets accumulate across nodes. For example, with start 5 and the value "world",
            // the span covers 5 to 10 and the method returns 10.
            int end = start + value.length();
            Typeface typeface = null;
            if (typefaceMap.containsKey(face)) {
                typeface = typefaceMap.get(face);
            }

            ssb.append(value);

            // SPAN_EXCLUSIVE_INCLUSIVE means that text inserted right at the span's end takes on
            // this style. Integer.parseInt throws NumberFormatException for a size that is not an
            // integer, and the caller catches it.
            ssb.setSpan(new CustomTypefaceSpan(face,
                            typeface,
                            Integer.parseInt(size),
                            new HexColor(color),
                            res),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return end;
        }
        return start;
    }

    /**
     * Text outside font elements does not reach the result, because only font nodes are visited.
     * getElementsByTagName returns them in document order, nested ones included. If parsing fails,
     * the builder is still empty and an empty Spannable is returned.
     */
    public static Spannable parseFontTags(String str, Map<String, Typeface> typefaceMap, Resources res) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start;
        start = 0;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Wrapping the markup in one div gives the XML parser the single root element it
            // requires when the input is a series of sibling font tags.
            str = "<div>" + str + "</div>";
            // getBytes uses the platform default charset, which must match the encoding the parser
            // assumes when the markup has no XML declaration.
            InputStream is = new ByteArrayInputStream(str.getBytes());
            Document doc = db.parse(is);

            //getting list of nodes

            NodeList nList = doc.getElementsByTagName("font");

            //iterating through the list
            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                try {
                    // A NumberFormatException from one node is logged and the loop moves on to the
                    // remaining nodes.
                    start = appendFontNode(node, ssb, typefaceMap, start, res);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ssb;
    }

    /**
     * Carries the complete style of one run. The span overrides both the measure state and the
     * draw state, so line layout and painting see the same typeface, size and colour.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {
        private final int textSize;
        private final HexColor color;
        private final Typeface typeface;
        private final String fontName;
        private final Resources resources;

        public CustomTypefaceSpan(String family,
                                  Typeface typeface,
                                  int textSize,
                                  HexColor color,
                                  Resources resources) {
            super(family);
            this.typeface = typeface;
            this.textSize = textSize;
            this.color = color;
            this.fontName = family;
            this.resources = resources;
        }

        private void applyStyle(Paint paint) {
            if (this.typeface != null) {
                Typeface oldTypeface = paint.getTypeface();
                int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
                // Styles that the paint already asks for but the chosen typeface lacks are
                // simulated. For example, an old BOLD style with a NORMAL typeface gives fake = 1,
                // which turns on fake bold; a -0.25 skew stands in for italic the same way.
                int fake = oldStyle & ~this.typeface.getStyle();

                if ((fake & Typeface.BOLD) != 0) {
                    paint.setFakeBoldText(true);
                }

                if ((fake & Typeface.ITALIC) != 0) {
                    paint.setTextSkewX(-0.25f);
                }

                paint.setTypeface(this.typeface);
            } else {
                // When the face was not in the map, the typeface is looked up by its family name
                // with normal style.
                paint.setTypeface(Typeface.create(this.fontName, Typeface.NORMAL));
            }
            paint.setARGB(this.color.alpha, this.color.red, this.color.green, this.color.blue);
            // Sizes are read as scaled pixels, so they follow the user's font scale. For example,
            // 14 sp with a scaled density of 2.0 becomes 28 px.
            paint.setTextSize(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            this.textSize,
                            resources.getDisplayMetrics())
            );

        }

        /**
         * updateDrawState and updateMeasureState share applyStyle, so the widths measured during
         * layout match the glyphs that are drawn.
         */
        public void updateDrawState(TextPaint ds) {
            applyStyle(ds);
        }

        public void updateMeasureState(TextPaint paint) {
            applyStyle(paint);
        }

    }
}
