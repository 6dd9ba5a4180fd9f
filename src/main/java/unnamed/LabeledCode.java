/*
 * Plain holder pairing a short code with a text label and an integer weight.
 */
package unnamed;

public final class LabeledCode
{

    public LabeledCode()
    {
        code = 0;
        label = null;
        weight = 0;
    }

    short code;
    String label;
    int weight;
}
