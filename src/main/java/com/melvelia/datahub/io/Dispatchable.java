/*
 * Contract for a unit of work started by one no-argument execute call that returns nothing.
 */
package com.melvelia.datahub.io;

public interface Dispatchable {
    void execute();
}
