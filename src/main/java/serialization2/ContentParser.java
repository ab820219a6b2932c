package serialization2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import z6.A_2;

abstract class ContentParser {
    private static Set emptySet;
    private static List emptyList;

    static {
        ContentParser.emptySet = Collections.unmodifiableSet(new HashSet());
        ContentParser.emptyList = Collections.unmodifiableList(new ArrayList());
    }


    /**
     * Turns a null result from A_2.r into an IOException, so callers never receive null and always
     * get content or an exception.
     */
    static A_2 parse(byte[] bytes) throws IOException {
        A_2 content = A_2.r(bytes);
        if (content == null) {
            throw new IOException("no content found");
        } else {
            return content;
        }
    }
}
