package com.dorvatia.app.model.javascript;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Selection state mirrored from javascript. Unknown JSON fields are ignored, so extra fields sent
 * by the script don't break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class JsContext implements Parcelable {

	// -----------------------------------
	// Attributes
	// -----------------------------------

	/**
	 * Base document for xpath selector
	 */
	private JsSelector base;
	/**
	 * Current selector
	 */
	private JsSelector current;
	/**
	 * Stack of validated selector
	 */
	private List<JsSelector> stack;
	// Compare two selector by id for list merging
	private Comparator<JsSelector> selectorIdComparator = new Comparator<JsSelector>() {
		@Override
		public int compare(JsSelector jsSelector, JsSelector jsSelector2) {
            // Orders selectors by id. Only a zero result is used, to pair old and new selectors in
            // merge.
            return jsSelector.getId() - jsSelector2.getId();
        }
    };

	// -----------------------------------
	// Constructors
	// -----------------------------------

	public JsContext() {
		// The stack is non-null after construction. The parcel constructor relies on this because
		// readTypedList fills an existing list.
		stack = new Stack<>();
	}

	// -----------------------------------
	// Methods
	// -----------------------------------

	/**
	 * @return the base
	 */
	public JsSelector getBase() {
		return base;
	}

	/**
	 * @param base the base to set
	 */
	public void setBase(JsSelector base) {
		this.base = base;
	}

	/**
	 * @return the current
	 */
	public JsSelector getCurrent() {
		return current;
	}

	/**
	 * @param current the current to set
	 */
	public void setCurrent(JsSelector current) {
		this.current = current;
	}

	/**
	 * @return the stack
	 */
	public List<JsSelector> getStack() {
		return stack;
	}

	/**
	 * @param stack the stack to set
	 */
	public void setStack(List<JsSelector> stack) {
		this.stack = stack;
	}

	/**
	 * Adopts newContext's base, current and stack objects, which are modified in place, not
	 * copied, and keeps labels from this context. The new current takes the old current's label
	 * even if it is a different selector. Each stack entry takes the label of the old entry with
	 * the same id, and an old entry with no match is dropped.
	 */
	public void merge(JsContext newContext) {

        // Update base selector
        base = newContext.base;

        // Update current selector but keep the current label
        String oldCurrentLabel = current != null ? current.label : null;
        current = newContext.current;

        // Put the old label on the new current selector
        if (current != null && newContext.current != null) {
            // This also runs when there was no old current, leaving the new current with a null
            // label.
            current.setLabel(oldCurrentLabel);
        }

        // Update stack selector...
        // Do the same for applied selectors inside the stack.
        // Keep label of selectors...
        List<JsSelector> oldStack = stack;
        stack = newContext.getStack();
        for(JsSelector newSelector : stack) {

            // Browse old iterator to find a corresponding selector
            for(Iterator<JsSelector> iterator = oldStack.iterator(); iterator.hasNext(); ) {
                JsSelector oldSelector = iterator.next();

                // Compare new selector with an old selector
                if (selectorIdComparator.compare(newSelector, oldSelector) == 0) {

                    // Set old label selector into new selector and remove element
                    // from iterator, to avoid its iteration.
                    newSelector.setLabel(oldSelector.getLabel());
                    // Removing the matched entry from the old list gives each old label to at most
                    // one new selector and shortens later searches.
                    iterator.remove();
                    break;
                }
            }
        }
    }

	// -----------------------------------
	// Parcelable specific implementation
	// -----------------------------------

	public static final Parcelable.Creator<JsContext> CREATOR = new Parcelable.Creator<JsContext>() {
		public JsContext createFromParcel(Parcel in) {
			return new JsContext(in);
		}

		public JsContext[] newArray(int size) {
			return new JsContext[size];
		}
	};

	// Constructor
	@SuppressWarnings("unchecked")
    private JsContext(Parcel in) {
        // Reads fields in the order writeToParcel writes them: base, current, then the typed stack
        // list.
        this();
        base    = in.readParcelable(JsSelector.class.getClassLoader());
        current = in.readParcelable(JsSelector.class.getClassLoader());
        in.readTypedList(stack, JsSelector.CREATOR);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel constructor reads fields back in this order, so any change here must be made
	 * there too.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(base, 0);
		dest.writeParcelable(current, 0);
		dest.writeTypedList(stack);
	}

    @Override
    public String toString() {
        return "JsContext{" +
            "current=" + (current == null) + ", " +
            "stack=" + (stack != null ? stack.size() : 0) +
            '}';
    }
}
