/*
 * Remote output target with a name; the constructor hands the name to MOMCNamedObject and adds no
 * state of its own.
 */
package com.dalnefen.merlin.core;

public class MOMCRemoteOutputTarget extends MOMCNamedObject implements MOMCRemoteOutputTargetInterface
{
    public MOMCRemoteOutputTarget(String name) {
        super(name);
        _init();
    }


    private void _init() {
    }


} // End MOMCRemoteOutputTarget
