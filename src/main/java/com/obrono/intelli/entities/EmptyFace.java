/*
 * An AiFace subclass that adds nothing beyond AiFace's no-argument constructor.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.entities.ai.AiFace;

public class EmptyFace extends AiFace {

    public EmptyFace() {
        super();
    }
}
