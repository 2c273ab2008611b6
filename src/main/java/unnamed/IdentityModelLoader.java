package unnamed;

import androidx.annotation.NonNull;

/**
 * Loader whose data is the model itself. It accepts every model.
 */
public class IdentityModelLoader<Model> implements DataModelLoader<Model, Model> {
    public static final IdentityModelLoader<?> instance = new IdentityModelLoader<>();

    public static class IdentityDataFetcher<Model> implements DataProvider<Model> {
        public final Model model;

        public IdentityDataFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void loadData(@NonNull LoadPriority priority, @NonNull DataProvider.Callback<? super Model> callback) {
            // Hands the model over straight away on the calling thread. This is why cancel and
            // cleanup have nothing to do.
            callback.onReady(this.model);
        }

        @NonNull
        @Override
        public Class<Model> getDataClass() {
            // Uses the model's runtime class, which may be a subclass of Model. A null model
            // throws here.
            return (Class<Model>) model.getClass();
        }

        @NonNull
        @Override
        public DataOrigin getDataSource() {
            return DataOrigin.LOCAL;
        }
    }

    @Deprecated
    public IdentityModelLoader() {
    }

    public static <T> IdentityModelLoader<T> getInstance() {
        // One shared, stateless instance serves every model type through an unchecked cast.
        return (IdentityModelLoader<T>) instance;
    }

    @Override
    public boolean handles(@NonNull Model model) {
        return true;
    }

    @Override
    public DataModelLoader.LoadEntry<Model> buildLoadData(@NonNull Model model, int width, int height, @NonNull LoadOptions options) {
        return new DataModelLoader.LoadEntry<>(new ModelKey(model), new IdentityDataFetcher(model));
    }

    public static class Factory<T> implements DataModelLoaderFactory<T, T> {
        public static final Factory<?> instance = new Factory<>();

        @Deprecated
        public Factory() {
        }

        public static <T> Factory<T> getInstance() {
            return (Factory<T>) instance;
        }

        @Override
        @NonNull
        public DataModelLoader<T, T> build(MultiLoaderFactory multiFactory) {
            // Always returns the shared loader and ignores multiFactory.
            return IdentityModelLoader.getInstance();
        }

        @Override
        public void teardown() {
        }
    }
}
