/*
 * A taxonomy tag that also carries a modifier string.
 */
package com.dalnefen.merlin.core;

public interface MOMCPersonTaxonomyTagInterface extends MOMCTaxonomyTagInterface {


    public String getModifier();


}
