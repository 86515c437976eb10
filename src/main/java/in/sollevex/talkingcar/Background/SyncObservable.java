/*
 * Holds a sync status code in a static field shared by all instances and notifies registered
 * observers on each setValue call.
 */
package in.sollevex.talkingcar.Background;

import java.util.Observable;

public class SyncObservable extends Observable {
    static int SYNC_STATUS = 0;

    public SyncObservable(int status){
        SYNC_STATUS = status;
    }
    
    public void setValue(int value) {
        SYNC_STATUS = value;
        setChanged();
        notifyObservers();
    }

    public int getValue(){
        return SYNC_STATUS;
    }
}
