package app.network;

import gm.x_2;

/**
 * Lets a class named in manifest metadata adjust the client builder before it is built.
 */
public interface ClientConfigurator {
    void configure(x_2.a_2 builder);
}
