/*
 * Declares an empty class with no fields or behaviour.
 */
package com.melvelia.datahub.io;

public class EmptyHolder {}
