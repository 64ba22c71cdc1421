/*
 * Generic builder contract in which callers check isInitialized before build to know the inputs
 * suffice for the target object.
 */
package app.ott.ws.builder;

public interface Builder<E> {

    /**
     * @return {@code true} si l'objet de l'appelé
     * est suffisant pour construire l'objet cible.
     */
    boolean isInitialized();

    /**
     * @return L'objet de ce builder.
     */
    E build();
}
