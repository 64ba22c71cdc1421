package app.profile.client;

/**
 * Base class of the service clients.
 */
public class ServiceClientBase {
}
