// Stand-in for emvnfccard's keyed-enum contract (com.github.devnied.emvnfccard, its parent POM not
// served): an enum constant found by its numeric key.
package com.github.devnied.emvnfccard.model.enums;

public interface IKeyEnum {

    int getKey();
}
