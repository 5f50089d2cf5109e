// Stands in for ObjectSpace JGL's DList (a doubly linked list), written over java.util.
package com.objectspace.jgl;

public class DList extends AbstractSequence
{
}
