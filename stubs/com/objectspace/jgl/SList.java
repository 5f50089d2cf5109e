// Stands in for ObjectSpace JGL's SList (a singly linked list), written over java.util.
package com.objectspace.jgl;

public class SList extends AbstractSequence
{
}
