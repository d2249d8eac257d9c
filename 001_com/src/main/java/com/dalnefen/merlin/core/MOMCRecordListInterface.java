package com.dalnefen.merlin.core;

/**
 * A MOMCRecordListInterface is a java.util.List that contains
 * records.
 */
public interface MOMCRecordListInterface extends java.util.List
{
}
