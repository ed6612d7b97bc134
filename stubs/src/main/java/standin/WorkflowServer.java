/*
 * Stands in for the workflow and document server, in memory: product instances, docmgr resources
 * and the work items of process "swift" waiting at activity "SWIFT_Wait". One object serves as the
 * homes and the workflow client, and a work item serves as its own local and remote views and Handle.
 */
package standin;

import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.scrittura.remote.ProductInstance;
import com.brarotro.scrittura.remote.ProductInstanceHome;
import com.brarotro.scrittura.remote.ProductInstanceLocal;
import com.brarotro.workflow.remote.ActivityItem;
import com.brarotro.workflow.remote.ActivityItemLocal;
import com.brarotro.workflow.remote.WorkflowClient;
import com.brarotro.workflow.remote.WorkflowClientHome;
import com.brarotro.workflow.remote.Workitem;
import com.brarotro.workflow.remote.WorkitemLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.ObjectNotFoundException;

/**
 * Holds instances and their resources in maps filled by addInstance; the find methods throw
 * ObjectNotFoundException for unknown keys, and getWorkListForActivity returns as Handles the
 * items whose state is not yet "completed".
 */
public class WorkflowServer implements ProductInstanceHome, ResourceHome, WorkflowClientHome, WorkflowClient {
    public final Map<String, Instance> instances = new ConcurrentSkipListMap<>();
    public final Map<Integer, Document> resources = new ConcurrentSkipListMap<>();

    public void addInstance(String commonRefId, Integer docmgrDoc, byte[] content) {
        resources.put(docmgrDoc, new Document(content));
        instances.put(commonRefId, new Instance(commonRefId, docmgrDoc));
    }

    public ProductInstance findByCommonRefId(String commonRefId) throws ObjectNotFoundException {
        Instance instance = instances.get(commonRefId);
        if (instance == null) {
            throw new ObjectNotFoundException("No product instance has the common reference ID " + commonRefId);
        }
        return instance;
    }

    public Resource findByPrimaryKey(Integer id) throws ObjectNotFoundException {
        Document document = resources.get(id);
        if (document == null) {
            throw new ObjectNotFoundException("No docmgr resource " + id);
        }
        return document;
    }

    public WorkflowClient create() {
        return this;
    }

    public List getWorkListForActivity(String process, String activity) {
        List<Handle> handles = new ArrayList<>();
        for (Instance instance : instances.values()) {
            Item item = instance.item;
            if (item.process.equals(process) && item.activity.equals(activity) && !item.state.equals("completed")) {
                handles.add(item);
            }
        }
        return handles;
    }

    public void initiateProcessing(ActivityItem item) {
        ((Item) item).state = "in process";
    }

    public void completeProcessing(ActivityItem item) {
        ((Item) item).state = "completed";
    }

    public static class Instance implements ProductInstance, ProductInstanceLocal {
        public final String commonRefId;
        public final Integer docmgrDoc;
        public final Map<String, String> values = new TreeMap<>();
        public final Map<String, byte[]> documents = new TreeMap<>();
        public final Item item = new Item(this);

        Instance(String commonRefId, Integer docmgrDoc) {
            this.commonRefId = commonRefId;
            this.docmgrDoc = docmgrDoc;
        }

        public Integer getDocmgrDoc() {
            return docmgrDoc;
        }

        public Map getValueStringMap() {
            return new TreeMap<>(values);
        }

        public void saveDoc(String name, byte[] content, String fileName, boolean flag1, boolean flag2) {
            documents.put(name, content);
        }

        public void setValuesFromStringMap(Map values, boolean flag) {
            this.values.putAll(values);
        }
    }

    public static class Item implements ActivityItem, Workitem, ActivityItemLocal, WorkitemLocal, Handle {
        final String process = "swift";
        final String activity = "SWIFT_Wait";
        public volatile String state = "waiting";
        private final transient Instance instance;

        Item(Instance instance) {
            this.instance = instance;
        }

        public Workitem getWorkitem() {
            return this;
        }

        public WorkitemLocal getWorkitemLocal() {
            return this;
        }

        public Object getRemoteItem() {
            return instance;
        }

        public EJBObject getEJBObject() {
            return this;
        }

        public Handle getHandle() {
            return this;
        }

        public boolean isIdentical(EJBObject other) {
            return other == this;
        }

        /**
         * Under javax.ejb, getEJBHome returns the object's home interface; this stub throws
         * UnsupportedOperationException instead.
         */
        public EJBHome getEJBHome() {
            throw new UnsupportedOperationException("The stand-in work item has no home");
        }

        public Object getPrimaryKey() {
            throw new UnsupportedOperationException("The stand-in work item has no primary key");
        }

        /**
         * Under javax.ejb, remove deletes the EJB object and reports failure as RemoveException or
         * RemoteException; this stub throws UnsupportedOperationException instead.
         */
        public void remove() {
            throw new UnsupportedOperationException("The stand-in work item cannot be removed");
        }
    }

    public static class Document implements Resource {
        public volatile byte[] content;

        Document(byte[] content) {
            this.content = content;
        }

        /** The stand-in keeps one version and no locks. */
        public void lockCurrentVersion() {
        }

        public void putFile(FileData data) {
            content = data.getData();
        }

        public void unlockCurrentVersion() {
        }

        public FileData getFile() {
            FileData data = new FileData();
            data.setData(content);
            return data;
        }
    }
}
