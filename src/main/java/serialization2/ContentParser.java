package serialization2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Primitive;

abstract class ContentParser {
    private static Set emptySet;
    private static List emptyList;

    static {
        ContentParser.emptySet = Collections.unmodifiableSet(new HashSet());
        ContentParser.emptyList = Collections.unmodifiableList(new ArrayList());
    }


    /**
     * Turns a null result from ASN1Primitive.fromByteArray into an IOException, so callers never receive null and always
     * get content or an exception.
     */
    static ASN1Primitive parse(byte[] bytes) throws IOException {
        ASN1Primitive content = ASN1Primitive.fromByteArray(bytes);
        if (content == null) {
            throw new IOException("no content found");
        } else {
            return content;
        }
    }
}
