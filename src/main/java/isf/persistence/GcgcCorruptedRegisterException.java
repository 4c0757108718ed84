package isf.persistence;

import java.sql.SQLException;

/**
 * A register could not be updated or deleted: another user changed it (its optimistic lock moved
 * on) or deleted it since it was read.
 */
public class GcgcCorruptedRegisterException extends SQLException {

    public GcgcCorruptedRegisterException(String message) {
        super(message);
    }
}
