/*
 * Parses a color string into separate alpha, red, green and blue values, each from 0 to 255.
 */
package com.selbelix.engine.helpers;

//region Helper Classes
public class HexColor
{
    public int alpha;
    public int red;
    public int green;
    public int blue;

    public HexColor(String hexColorString)
    {
        // For example, "#3366CC" becomes "FF3366CC", which gives alpha 255, red 51, green 102 and
        // blue 204.
        String hex = normalizeHex(hexColorString);

        alpha = parseHexByte(hex.substring(0, 2));
        red = parseHexByte(hex.substring(2, 4));
        green = parseHexByte(hex.substring(4, 6));
        blue = parseHexByte(hex.substring(6, 8));
    }

    private String normalizeHex(String hexColorString)
    {
        if (hexColorString == null)
        {
            // A null string becomes six zeros, which then gain the FF prefix and parse as opaque
            // black.
            hexColorString = "000000";
        }

        if (hexColorString.startsWith("#"))
        {
            hexColorString = hexColorString.substring(1);
        }

        if (hexColorString.length() == 6)
        {
            hexColorString = "FF" + hexColorString;
        }

        else if (hexColorString.length() != 8)
        {
            // After the hash is removed, any length other than six or eight is rejected, including
            // shorter strings.
            throw new NumberFormatException("Hex Color String cannot have more than 8 chars.");
        }

        return hexColorString;
    }

    private int parseHexByte(String hexColorString)
    {
        // A non-hex character makes parseInt throw NumberFormatException.
        return Integer.parseInt(hexColorString, 16);
    }
}
//endregion
