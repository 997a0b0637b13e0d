/*
 * Holds precomputed colour-appearance viewing-condition parameters. DEFAULT is built once at class
 * load from a white point, a cone-response matrix and a background luminance, all supplied by
 * EmptyMarker. The static block turns those inputs into adaptation, induction and compression
 * terms and passes them by position to the constructor, which only stores them.
 */
package app.core;

public final class ViewingConditions {
    public final float achromaticResponse;
    public final float adaptationFactor;
    public final float backgroundInduction;
    public final float backgroundLuminance;
    public final float chromaticInduction;
    public final float colorfulnessFactor;
    public final float fourthRootFL;
    public final float lightnessExponent;
    public final float surroundInduction;
    /**
     * Three per-channel adaptation multipliers, stored as the very array that was passed in.
     */
    public final float[] rgbMultipliers;
    public static final ViewingConditions DEFAULT;

    // Precomputes the default conditions from the white point and the background luminance.
    static {
        float[] whitePoint = EmptyMarker.whitePoint;
        float adaptingLuminance = (float) (EmptyMarker.backgroundY() * 63.66197723675813 / 100.0);
        float[][] matrix = EmptyMarker.xyzToConeMatrix;
        float whiteX = whitePoint[0];
        // Multiplies the white point by each matrix row, giving the white's three channel
        // responses whiteR, whiteG and whiteB.
        float[] row0 = matrix[0];
        float partialR = row0[0] * whiteX;
        float whiteY = whitePoint[1];
        float partialR2 = row0[1] * whiteY + partialR;
        float whiteZ = whitePoint[2];
        float whiteR = row0[2] * whiteZ + partialR2;
        float[] row1 = matrix[1];
        float partialG = row1[0] * whiteX;
        float partialG2 = row1[1] * whiteY + partialG;
        float whiteG = row1[2] * whiteZ + partialG2;
        float[] row2 = matrix[2];
        float partialB = whiteX * row2[0];
        float partialB2 = whiteY * row2[1] + partialB;
        float whiteB = whiteZ * row2[2] + partialB2;
        // The tested constant is 1.0, so 0.69 is always chosen.
        float surroundFactor = 1.0F >= 0.9 ? 0.69F : 0.655F;
        // Degree of adaptation, clamped to 0..1; at 1 each multiplier below is 100 divided by the
        // white channel's response, and at 0 it is 1.
        float degree = (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        double degreeValue = degree;
        if (degreeValue > 1.0) {
            degree = 1.0F;
        } else if (degreeValue < 0.0) {
            degree = 0.0F;
        }
        float rgbR = 100.0F / whiteR * degree + 1.0F - degree;
        float rgbG = 100.0F / whiteG * degree + 1.0F - degree;
        float rgbB = 100.0F / whiteB * degree + 1.0F - degree;
        float[] rgbD = {rgbR, rgbG, rgbB};
        // Luminance adaptation computed from the adapting luminance L using k = 1/(5L+1); its
        // fourth root is stored as well.
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4F = 1.0F - k4;
        float fl = 0.1F * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0) + k4 * adaptingLuminance;
        // n is background Y over white Y, z = sqrt(n) + 1.48 and nbb = 0.725 / n^0.2; for example,
        // n = 1 gives z = 2.48 and nbb = 0.725.
        float n = EmptyMarker.backgroundY() / whitePoint[1];
        double nValue = n;
        float z = (float) Math.sqrt(nValue) + 1.48F;
        float nbb = 0.725F / (float) Math.pow(nValue, 0.2);
        float[] rgbAFactors = {(float) Math.pow(rgbD[0] * fl * whiteR / 100.0, 0.42),
                (float) Math.pow(rgbD[1] * fl * whiteG / 100.0, 0.42), (float) Math.pow(rgbD[2] * fl * whiteB / 100.0, 0.42)};
        float factorR = rgbAFactors[0];
        float factorG = rgbAFactors[1];
        float factorB = rgbAFactors[2];
        // Compresses each adapted white response a as 400a/(a+27.13), then weights the three
        // results 2:1:0.05 and scales them by nbb to get the white's achromatic response.
        float[] rgbA = {factorR * 400.0F / (factorR + 27.13F), factorG * 400.0F / (factorG + 27.13F), 400.0F * factorB / (factorB + 27.13F)};
        float weightedRG = rgbA[0] * 2.0F + rgbA[1];
        float aw = (rgbA[2] * 0.05F + weightedRG) * nbb;
        // Argument order: n, aw, nbb twice, 0.69, 1.0, the multipliers, the adaptation value, its
        // fourth root, then z.
        DEFAULT = new ViewingConditions(n, aw, nbb, nbb, surroundFactor, 1.0F, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    public ViewingConditions(float backgroundLuminance, float achromaticResponse, float backgroundInduction, float surroundInduction, float chromaticInduction, float colorfulnessFactor, float[] rgbMultipliers, float adaptationFactor, float fourthRootFL, float lightnessExponent) {
        this.backgroundLuminance = backgroundLuminance;
        this.achromaticResponse = achromaticResponse;
        this.backgroundInduction = backgroundInduction;
        this.surroundInduction = surroundInduction;
        this.chromaticInduction = chromaticInduction;
        this.colorfulnessFactor = colorfulnessFactor;
        this.rgbMultipliers = rgbMultipliers;
        this.adaptationFactor = adaptationFactor;
        this.fourthRootFL = fourthRootFL;
        this.lightnessExponent = lightnessExponent;
    }
}
