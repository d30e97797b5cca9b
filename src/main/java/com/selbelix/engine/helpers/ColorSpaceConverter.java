package com.selbelix.engine.helpers;

/**
 * Converts between sRGB and HSLuv through XYZ, Luv and LCh. Each step overwrites and returns the
 * same three-element array.
 */
public class ColorSpaceConverter {

    private static double pi = Math.PI;

    /**
     * Linear sRGB matrices for the D65 white point. Rows are dotted with the column vector.
     */
    private static float[][] xyzToRgbMatrix = new float[][]{
            new float[]{3.2406f           ,-1.5372f           ,-0.4986f},
            new float[]{-0.9689f          ,1.8758f            ,0.0415f},
            new float[]{0.0557f           ,-0.204f            ,1.057f}
    };

    private static float[][] rgbToXyzMatrix = new float[][]{
            new float[]{0.4124f     ,0.3576f         ,0.1805f},
            new float[]{0.2126f     ,0.7152f         ,0.0722f},
            new float[]{0.0193f     ,0.1192f         ,0.9505f}
    };

    /**
     * D65 reference white; refU and refV are its u' and v' chromaticity.
     */
    private static float whiteX = 0.95047f;
    private static float whiteY = 1.0f;
    private static float whiteZ = 1.08883f;
    private static float refU = 0.19784f;
    private static float refV= 0.46834f;

    /**
     * CIE constants: epsilon is about 216/24389 and kappa about 24389/27.
     */
    private static float epsilon = 0.008856f;
    private static float kappa = 903.3f;

    /**
     * Cube root above epsilon, linear segment below, so dark values stay finite and continuous.
     */
    private static float labTransform(float t)
    {
        if(t > epsilon)
            return (float) Math.pow(t, 1.0f / 3);
        return (float) (7.787 * t + 16.0 / 116);
    }


    /**
     * Largest chroma that stays inside the sRGB gamut for lightness L and hue H in degrees. Each
     * matrix row is tested against channel bounds 0 and 1, and the smallest positive length wins.
     * The result stays +Infinity when no candidate is positive.
     */
    private static float maxChroma(float L, float H)
    {
        float[] t = new float[]{0f, 1f};

        float hrad = (float) (H / 360f * 2f * pi);

        float sinH = (float) Math.sin(hrad);
        float cosH = (float) Math.cos(hrad);

        // 1560896 is 116 cubed, so this recovers relative luminance Y from L. At or below epsilon
        // it falls back to L / kappa.
        float u = (float) (Math.pow(L + 16f, 3.0) / 1560896.0);
        if (!(u > 0.008856))
            u = (float) (L / 903.3);

        float minLen = Float.POSITIVE_INFINITY;
        for( int th = 0; th < 3; ++th)
        {
            float[] rgbc = xyzToRgbMatrix[th];
            float m1 = rgbc[0];
            float m2 = rgbc[1];
            float m3 = rgbc[2];

            float top1 = (float) ((0.99915 * m1 + 1.05122 * m2 + 1.1446 * m3) * u);
            float bottom = ((float) (0.12949 * m3 - 0.38848 * m1) * cosH + (float) (0.8633 * m3 - 0.17266 * m2) * sinH) * u;

            for(int is = 0; is < 2; ++is)
            {
                float len = (float) (L * (top1 - 1.05122 * t[is]) / (bottom + 0.17266 * sinH * t[is]));
                if((len > 0f && len < minLen))
                    minLen = len;
            }
        }

        return minLen;
    }

    private static float dotProduct(float[]a, float[]b, int len)
    {
        float p = 0f;
        int lenM = len - 1;
        // counts downwards when len is below 1
        for (int i = 0; lenM >= 0 ? i <= lenM : i >= lenM; i += lenM >= 0 ? 1 : -1) p += a[i] * b[i];
        return p;
    }


    /**
     * Reorders to (H, S, L), where S is the chroma as a percent of the gamut maximum. For example,
     * c 30 with max 60 gives s 50.
     */
    private static float[] lchToHsluv(float[] tuple)
    {
        float L = tuple[0];
        float c = tuple[1];
        float H = tuple[2];

        float max = maxChroma(L, H);
        float s = (c / max) * 100.0f;
        tuple[0] = H;
        tuple[1] = s;
        tuple[2] = L;
        return tuple;
    }

    /**
     * Inverse of lchToHsluv: s 50 with max 60 gives c 30, reordered to (L, C, H).
     */
    private static float[] hsluvToLch(float[] tuple)
    {
        float H = tuple[0];
        float s = tuple[1];
        float L = tuple[2];

        float max = maxChroma(L, H);
        float c = (max / 100.0f) * s;
        tuple[0] = L;
        tuple[1] = c;
        tuple[2] = H;
        return tuple;
    }

    private static float[] lchToLuv(float[] tuple)
    {
        float L = tuple[0];
        float C = tuple[1];
        float H = tuple[2];

        float Hrad = (float) ((H / 360.0) * 2.0 * pi);
        float U = (float) (Math.cos(Hrad) * C);
        float V = (float) (Math.sin(Hrad) * C);

        tuple[0] = L;
        tuple[1] = U;
        tuple[2] = V;
        return tuple;

    }

    private static float[] luvToLch(float[] tuple)
    {
        float L = tuple[0];
        float U = tuple[1];
        float V = tuple[2];

        float C = (float) Math.pow(Math.pow(U, 2.0) + Math.pow(V, 2.0), 0.5);
        float Hrad = (float) Math.atan2(V, U);
        // atan2 returns -180..180 degrees; negatives wrap into 0..360, so -90 becomes 270.
        float H = (float) ((Hrad * 360.0f) / 2f / pi);

        if(H < 0)
            H = 360 + H;

        tuple[0] = L;
        tuple[1] = C;
        tuple[2] = H;
        return tuple;
    }

    private static float[] luvToXyz(float[] tuple)
    {
        float L = tuple[0];
        float U = tuple[1];
        float V = tuple[2];

        // L of zero is black. Handling it here avoids dividing by 13 * L below.
        if(L == 0f)
        {
            tuple[0] = 0f;
            tuple[1] = 0f;
            tuple[2] = 0f;
        }
        else
        {
            float yt = labInverse( (L + 16f) / 116.0f);
            float up = U / (13f * L) + refU;
            float vp = V / (13f * L) + refV;
            float y = whiteY * yt;
            float x = 0f - 9f * y * up / (((up - 4f) * vp ) - up * vp);
            float z = (9f * y - 15f * vp * y - vp * x)/(3.0f * vp);
            tuple[0] = x;
            tuple[1] = y;
            tuple[2] = z;
        }
        return tuple;
    }

    /**
     * Inverse of labTransform; the threshold is tested on the cubed value.
     */
    private static float labInverse(float t)
    {
        if(Math.pow(t,3) > epsilon)
            return (float) Math.pow(t,3);
        else
            return (116.0f * t  - 16.0f)  / kappa;
    }

    private static float[] xyzToLuv(float[] tuple)
    {
        float X = tuple[0];
        float Y = tuple[1];
        float Z = tuple[2];
        float L = labTransform(Y / whiteY) * 116f - 16f;
        float divider = X + ( 15f * Y ) + ( 3f * Z );
        float U = divider == 0f ? 0f : 13f * L * ((4f * X / divider ) - refU);
        float V = divider == 0f ? 0f : 13f * L * ((9f * Y / divider ) - refV);
        tuple[0] = L;
        tuple[1] = U;
        tuple[2] = V;
        return tuple;
    }

    /**
     * sRGB transfer curve from linear to encoded, linear below 0.0031308.
     */
    private static float gammaEncode(float t)
    {
        if(t <= 0.0031308)
            return 12.92f * t;
        else
            return (float) (1.055 * Math.pow(t,( 1f / 2.4f)) - 0.055);
    }

    /**
     * Inverse sRGB curve; inputs are expected in 0..1.
     */
    private static float gammaDecode(float t)
    {
        if(t> 0.04045)
            return (float) Math.pow((t + 0.055f) / (1f + 0.055f) , 2.4f);
        else
            return (float) (t / 12.92);
    }

    private static float[] rgbToXyz(float[] tuple)
    {
        float linear[] = new float[3];
        float R = tuple[0];
        float G = tuple[1];
        float B = tuple[2];
        linear[0] = gammaDecode(R);
        linear[1] = gammaDecode(G);
        linear[2] = gammaDecode(B);
        float X = dotProduct(rgbToXyzMatrix[0],linear,3);
        float Y = dotProduct(rgbToXyzMatrix[1],linear,3);
        float Z = dotProduct(rgbToXyzMatrix[2],linear,3);
        tuple[0] = X;
        tuple[1] = Y;
        tuple[2] = Z;
        return tuple;
    }

    private static float[] xyzToRgb(float[] tuple)
    {
        float R = gammaEncode(dotProduct(xyzToRgbMatrix[0],tuple,3));
        float G = gammaEncode(dotProduct(xyzToRgbMatrix[1],tuple,3));
        float B = gammaEncode(dotProduct(xyzToRgbMatrix[2],tuple,3));
        tuple[0] = R;
        tuple[1] = G;
        tuple[2] = B;
        return tuple;
    }

    /**
     * h is in degrees, s and l are percentages. Channels come back nominally 0..1 with no
     * clamping, so out-of-gamut input can leave that range.
     */
    public static float[] hsluvToRgb(float h, float s, float l)
    {
        float[] tuple = new float[3];
        tuple[0] = h;
        tuple[1] = s;
        tuple[2] = l;
        tuple = hsluvToLch(tuple);
        tuple = lchToLuv(tuple);
        tuple = luvToXyz(tuple);
        tuple = xyzToRgb(tuple);
        return tuple;
    }

    /**
     * r, g and b are encoded sRGB in 0..1. Returns (hue in degrees, saturation percent,
     * lightness).
     */
    public static float[] rgbToHsluv(float r, float g, float b)
    {
        float[] tuple = new float[3];
        tuple[0] = r;
        tuple[1] = g;
        tuple[2] = b;
        tuple = rgbToXyz(tuple);
        tuple = xyzToLuv(tuple);
        tuple = luvToLch(tuple);
        tuple = lchToHsluv(tuple);
        return tuple;
    }


}
