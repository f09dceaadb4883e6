/*
 * Assignment that never validates or matches any action, so the manager starts no reward task for
 * it; its getters still read its record.
 */
package unnamed;

import android.content.Context;

public class NullAssignment extends Assignment {

    public NullAssignment(TaskListDO.TaskDO _data, Context _context) {
        super(_data, _context);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean matchesAction(long flags) {
        return false;
    }

}
