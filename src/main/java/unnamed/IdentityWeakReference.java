/*
 * Weak reference whose equality and hash follow the referent's identity, so two references to the
 * same object are equal and hash alike.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class IdentityWeakReference<T> extends WeakReference<T>
{
  private final int identityHash;

  public IdentityWeakReference(T referent)
  {
    super(referent);
    // The hash is fixed at construction, so it stays the same after the referent is cleared.
    this.identityHash = System.identityHashCode(referent);
  }

  public IdentityWeakReference(T referent, ReferenceQueue<? super T> queue)
  {
    super(referent, queue);
    this.identityHash = System.identityHashCode(referent);
  }

  @Override
  public int hashCode()
  {
    return this.identityHash;
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean equal = true;
    if (this != obj)
    {
      if (obj == null)
      {
        equal = false;
      }
      else if (getClass() != obj.getClass())
      {
        equal = false;
      }
      else
      {
        IdentityWeakReference<?> other = (IdentityWeakReference<?>) obj;
        // Once both referents are cleared, both get() calls return null and the references compare
        // equal.
        if (get() != other.get())
          equal = false;
      }
    }
    return equal;
  }
}
