/*
 * Wraps a list of long ids as a single object.
 */
package app.net.model;

import java.util.List;

public class IdBatch {
    public List<Long> ids;
}
