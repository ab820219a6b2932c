/*
 * Gives JSON model classes one common GenericData base type.
 */
package jsonmodel;

import com.google.api.client.util.GenericData;

public abstract class ApiJsonModel extends GenericData {
}
