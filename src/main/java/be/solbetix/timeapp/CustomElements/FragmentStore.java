/*
 * Holds what is needed to show one screen: the fragment, its selection value, title, colour and
 * left and right toolbar icons. It also provides a tag for the fragment. Callers read these values
 * back through the getters. The Parcelable creator builds instances through the Parcel
 * constructor.
 */
package be.solbetix.timeapp.CustomElements;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.Enum.ToolbarIcon;

import java.util.UUID;

public class FragmentStore implements Parcelable {
    private Fragment currentFragment;
    private FragmentSelection currentFragmentSelection;
    private ToolbarIcon leftToolbarText;
    private ToolbarIcon rightToolbarText;
    private String title;
    /**
     * The tag is not set by the constructor; it is created on first use by getTag.
     */
    private String tag;
    private int color;

    public FragmentStore(Fragment currentFragment, FragmentSelection currentFragmentSelection, int color, String title, ToolbarIcon leftToolbarText, ToolbarIcon rightToolbarText){
        this.currentFragment = currentFragment;
        this.currentFragmentSelection = currentFragmentSelection;
        this.leftToolbarText = leftToolbarText;
        this.title = title;
        this.rightToolbarText = rightToolbarText;
        this.color = color;
    }

    protected FragmentStore(Parcel in) {
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
    /**
     * Returns the fragment as a CustomFragment, or null when it is some other Fragment subclass,
     * because the failed cast is caught. A null fragment also gives null.
     */
    public CustomFragment getCurrentCustomFragment() {
        try {
            return (CustomFragment)currentFragment;
        }
        catch (ClassCastException e) {
            return null;
        }
    }

    public FragmentSelection getCurrentFragmentSelection() {
        return currentFragmentSelection;
    }
    public String getTitle() {return title;}
    public int getColor() {return color;}
    public ToolbarIcon getLeftToolbarText() {return leftToolbarText;}
    public ToolbarIcon getRightToolbarText() {return rightToolbarText;}
    /**
     * A random UUID is generated on the first call and kept, so later calls on the same store
     * return the same tag, which makes it usable as a stable fragment tag.
     */
    public String getTag() {
        if(tag == null)
            tag = UUID.randomUUID().toString();
        return tag;
    }

    /**
     * Required by Parcelable; unparcelling goes through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<FragmentStore> CREATOR = new Parcelable.Creator<FragmentStore>() {
        @Override
        public FragmentStore createFromParcel(Parcel in) {
            return new FragmentStore(in);
        }

        @Override
        public FragmentStore[] newArray(int size) {
            return new FragmentStore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
