package app.pdf.operator;

import com.tom_roush.pdfbox.cos.COSDictionary;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A PDF operator in a content stream.
 */
public final class Operator
{
    // reuse instances of known operators, operator name is unique
    private static final ConcurrentMap<String, Operator> operatorCache =
            new ConcurrentHashMap<>();

    private final String name;

    // image parameters
    private COSDictionary imageParameters;

    // image data, might be null
    private byte[] imageData;

    /**
     * Constructor.
     *
     * @param name the name of the operator
     */
    private Operator(String name)
    {
        this.name = name;
        // Names starting with / are PDF name objects, not operators. Because the check runs in the
        // constructor, getOperator throws before anything is cached.
        if (name.startsWith("/"))
        {
            throw new IllegalArgumentException(
                    "Operators are not allowed to start with / '" + name + "'");
        }
    }

    /**
     * Return a (possibly cached) operator instance
     *
     * @param name the name of the operator
     * 
     * @return an operator instance
     */
    public static Operator getOperator(String name)
    {
        // An empty or unknown name is cached like any other.
        if ("ID".equals(name) || "BI".equals(name))
        {
            // these operators carry image state, so they are never cached
            return new Operator(name);
        }

        ConcurrentMap<String, Operator> cache = Operator.operatorCache;
        Operator operator = cache.get(name);
        if (operator == null)
        {
            // putIfAbsent returns the instance another thread stored first. Racing callers
            // therefore all receive the single cached Operator for a name, and a losing new
            // instance is dropped.
            operator = cache.putIfAbsent(name, new Operator(name));
            if (operator == null)
            {
                // A null return means this call's instance was stored, so it is read back from the
                // map.
                operator = cache.get(name);
            }
        }
        return operator;
    }

    /**
     * Returns the image data.
     */
    public byte[] getImageData()
    {
        return imageData;
    }

    /**
     * Returns the image parameters.
     */
    public COSDictionary getImageParameters()
    {
        return imageParameters;
    }

    /**
     * Returns the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the imageData.
     *
     * @param imageData The imageData to set
     */
    public void setImageData(byte[] imageData)
    {
        this.imageData = imageData;
    }

    /**
     * Sets the imageParameters.
     *
     * @param imageParameters The imageParameters to set
     */
    public void setImageParameters(COSDictionary imageParameters)
    {
        this.imageParameters = imageParameters;
    }

    @Override
    public String toString()
    {
        return "PDFOperator{" + name + '}';
    }

}
