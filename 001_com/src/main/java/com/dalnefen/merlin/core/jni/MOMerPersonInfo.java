/*
 * Wraps a native person record, reached through a long handle, whose id, person text, bracketed
 * modifier and accepted flag are read and written only through native calls. The constructors
 * either allocate a new native record or adopt a given handle, and the shouldRelease flag decides
 * whether finalize frees it. The tag constructors fill the record from a taxonomy tag, or from
 * text of the form person-[modifier] split at its last "-[". They take the accepted flag from the
 * tag's payload when that payload implements the accepted interface.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

public class MOMerPersonInfo
{

    static {
        // The native methods below need this library loaded before any instance is built.
        System.loadLibrary("MOMerlinCoreJni");
    }

    public MOMerPersonInfo () {
        // Zero makes _init allocate a fresh native record, which this object owns and frees in
        // finalize.
        _init(0, true);
    }

    public MOMerPersonInfo(MOMCTaxonomyTagInterface tag)
    {
        this(tag, null);
    }

    public MOMerPersonInfo(MOMCTaxonomyTagInterface tag, String childTagText) {
        _init(0, true);

        // With text given, the tag only supplies the payload for the accepted flag, and person and
        // modifier come from the text: "Smith-[Jr]" gives "Smith" and "[Jr]".
        if (childTagText != null) {
            setPerson(getPersonFromText(childTagText));
            setModifier(getModifierFromText(childTagText));
        }
        else {
            setPerson(tag.getTag());
            // A tag that is not a person tag leaves the modifier unset.
            if (tag instanceof MOMCPersonTaxonomyTagInterface)
                setModifier(((MOMCPersonTaxonomyTagInterface) tag).getModifier());
        }

        Object payload = tag.getPayload();
        if (payload instanceof MOMCTaxonomyTagAcceptedPayloadInterface)
        {
            setAccepted(((MOMCTaxonomyTagAcceptedPayloadInterface) payload).isAccepted());
        }

    }

    /**
     * A zero nativeRef still allocates a new record; a nonzero one is adopted, and finalize frees
     * it only when shouldRelease is true.
     */
    public MOMerPersonInfo(long nativeRef, boolean shouldRelease)
    {
        _init(nativeRef, shouldRelease);
    }

    public long nativeReference()
    {
        return _nativeRef;
    }

    /** Get the person id. **/
    public int getId()
    {
        return nativeGetId(nativeReference());
    }

    /** Set the person id. */
    public void setId(int inId)
    {
        nativeSetId(nativeReference(), inId);
    }

    /** Returns true if the person is accepted. */
    public boolean isAccepted()
    {
        return nativeIsAccepted(nativeReference());
    }

    /** Set whether or not the person is accepted. */
    public void setAccepted(boolean isAccepted)
    {
        nativeSetAccepted(nativeReference(), isAccepted);
    }

    /** Get the person string (without modifier). */
    public String getPerson()
    {
        return nativeGetPerson(nativeReference());
    }

    /** Set the person string (without modifier). */
    public void setPerson(String person)
    {
        nativeSetPerson(nativeReference(), person);
    }

    /** Get the modifier string, including the brackets if present. */
    public String getModifier()
    {
        return nativeGetModifier(nativeReference());
    }

    /**
     * Set the modifier string.
     * @param modifier - if this is set, it should contain the [] too.
     */
    public void setModifier(String modifier)
    {
        nativeSetModifier(nativeReference(), modifier);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Only owned, nonzero handles are deleted, and the handle is zeroed afterwards.
        if (_shouldRelease && (_nativeRef != 0))
        {
            deleteNativeReference(_nativeRef);
            _nativeRef = 0;
        }
        super.finalize();
    }

    protected String getPersonFromText(String text) {
        if (text == null) {
            return null;
        }
        // The last "-[" is used, so "A-[x]-[y]" gives the person "A-[x]".
        int modIndex = text.lastIndexOf("-[");
        if (modIndex >= 0) {
            return text.substring(0, modIndex);
        } else {
            return text;
        }
    }

    protected String getModifierFromText(String text) {
        if (text == null) {
            return null;
        }
        int modIndex = text.lastIndexOf("-[");
        if (modIndex >= 0) {
            // Adding one skips the hyphen so the modifier keeps its brackets: "Smith-[Jr]" gives
            // "[Jr]". Text without "-[" has no modifier and gives null.
            return text.substring(modIndex + 1);
        } else {
            return null;
        }
    }

    private native long newNativeReference();
    private native void deleteNativeReference(long nativeRef);
    private native int nativeGetId(long nativeRef);
    private native void  nativeSetId(long nativeRef, int id);
    private native boolean nativeIsAccepted(long nativeRef);
    private native void nativeSetAccepted(long nativeRef, boolean isAccepted);
    private native String nativeGetPerson(long nativeRef);
    private native void nativeSetPerson(long nativeRef, String person);
    private native String nativeGetModifier(long nativeRef);
    private native void nativeSetModifier(long nativeRef, String modifier);

    private void _init(long nativeRef, boolean shouldRelease)
    {
        // Zero means no existing handle, so a new native record is made.
        if (nativeRef == 0) {
            nativeRef = newNativeReference();
        }
        _nativeRef = nativeRef;
        _shouldRelease = shouldRelease;
    }

    private long _nativeRef;
    private boolean _shouldRelease;
};
