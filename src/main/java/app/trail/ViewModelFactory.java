package app.trail;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.model.Trail;

/**
 * Every requested class gets a TrailViewModel for this trail; the class argument is ignored.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    
    public final Trail session;
    
    public ViewModelFactory(Trail session) {
        this.session = session;
    }
    
    @Override
    public final ViewModel create(Class modelClass) {
        return new TrailViewModel(session);
    }
}
