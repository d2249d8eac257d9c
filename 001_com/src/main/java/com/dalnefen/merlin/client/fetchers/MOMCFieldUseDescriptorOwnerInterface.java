package com.dalnefen.merlin.client.fetchers;

/**
*  Interface for objects that can provide a reference to an instance of
*  {@link MOMCFieldUseDescriptorInterface}
*/
public interface MOMCFieldUseDescriptorOwnerInterface
{
    /**
    *  Returns the field use descriptor object for this object. May be null
    *  if none exists. What an object <em>does</em> with the field use descriptor
    *  is up it, but it is useful in providing hints to thumbnail renderers and
    *  other services in more extensible ways.
    */
    MOMCFieldUseDescriptorInterface getFieldUseDescriptor();
}
