/*
 * Makes setChanged public so the bus can mark the object changed; otherwise notifyObservers
 * delivers nothing.
 */
package unnamed;

import java.util.Observable;

public class TopicObservable extends Observable {
	@Override
	public void setChanged() {
		super.setChanged();
	}
}
