package jsonmodel;

import com.google.api.client.util.l_2;

public abstract class ApiJsonModel extends l_2 {
}
