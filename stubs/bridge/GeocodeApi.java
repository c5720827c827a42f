/* Stand-in for the generated geocoding peer API that owns the registrar. */
package bridge;

public final class GeocodeApi {
    private final ApiRegistrar registrar;

    public GeocodeApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }

    public ApiRegistrar registrar() {
        return registrar;
    }
}
