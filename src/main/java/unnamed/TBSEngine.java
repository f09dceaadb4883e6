/*
 * Manages one analytics engine runtime per resource identifier through create, setEnvironment,
 * start and stop, called in that order. create refuses an identifier already held or not all
 * letters; setEnvironment builds the EngineRuntime from the first non-null context; start opens
 * the store, loads settings and, when enabled, runs the init chain. stop tears the runtime down
 * and frees the identifier. APP_STATUS text and a D_START counter live in the runtime's preference
 * store.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.APPSTATUS;
import com.taobao.statistic.TBS;
import com.taobao.statistic.core.EngineRuntime;
import com.taobao.statistic.core.InitChain;
import com.taobao.statistic.core.PreferenceStore;
import com.taobao.statistic.core.StopChain;

import org.garnevio.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TBSEngine {

  private EngineRuntime runtime = null;
  private Context context = null;
  private String resourceId = "";
  private boolean started = false;
  
  /**
   * Static, so it is shared by every engine in the process; create adds to it and release or stop
   * removes from it.
   */
  private static ArrayList<String> activeIdentifiers = new ArrayList<String>();
  /**
   * Used with matches(), so the whole identifier must be ASCII letters: "abc" passes, "ab1" fails.
   */
  private static Pattern identifierPattern = Pattern.compile("[a-zA-Z]+");
  
  private TBSEngine(String resourceIdentifier){
    resourceId = resourceIdentifier;
  }
  
  /**
   * Returns null for an identifier already held or one with non-letters, so callers must check the
   * result.
   */
  public static TBSEngine create(String resourceIdentifier){
    if (activeIdentifiers.contains(resourceIdentifier)) {
      Log.e("ResourceIdentifier already exists", "Check that there is no normal exit Usertrack (uninit) or multiple calls SetEnvironment methods(resourceIdentifier not changed).");
      return null;
    }else{
      // Identifiers StringUtils.isEmpty accepts are never registered, so such engines never block each
      // other.
      if (StringUtils.isEmpty(resourceIdentifier)) {
        return new TBSEngine(resourceIdentifier);
      }
      Matcher m = identifierPattern.matcher(resourceIdentifier);
      if (m.matches()) {
        activeIdentifiers.add(resourceIdentifier);
        return new TBSEngine(resourceIdentifier);
      } else {
        Log.e("ResourceIdentifier Error", "Resource identifier can only be letters.");
        return null;
      }
    }
  }
  
  /**
   * An identifier that is not held is ignored.
   */
  public static void release(String resourceIdentifier) {
    if (activeIdentifiers.contains(resourceIdentifier)) {
      activeIdentifiers.remove(resourceIdentifier);
    }
  }
  
  /**
   * 启动引擎
   */
  public boolean start(){
    // Fails when already started, or before setEnvironment has supplied a context and runtime;
    // after a failed start it fails here until setEnvironment runs again.
    if(this.started || context == null || runtime == null){
      return false;
    }
    runtime.openStore();
    runtime.loadSettings();
    if(runtime.getConfig().isEnabled()) {
      InitChain chain = null;
      // Only a non-zero code writes to the store: APP_STATUS becomes the INIT_USERTRACK_SDK_FAIL
      // text followed by the code, e.g. "(2)" when the app key check fails.
      chain = new InitChain(this.runtime, new TBS.OnInitFinishListener() {
        @Override
        public void onInitFinish(int resultCode) {
          if (runtime != null) {
            if (resultCode != 0) {
              PreferenceStore ppc = runtime.getPreferences();
              if (ppc != null) {
                ppc.putString(
                    "APP_STATUS",
                    String.format(
                        "%s(%d)",
                        APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString(),
                        resultCode));
                ppc.commit();
              }
            }
          }
          if (runtime == null || runtime.getExecProxy() == null) {
            return;
          }
          if (resultCode == 0) {
            Log.i(
                "TBSEngine(init)", "ResultCode:"+resultCode);
          } 
          else {
            Log.e(
                "TBSEngine(init)", "ResultCode:"+resultCode);
          }
        }
      });
      // On success dispatch starts and the engine counts as started; on failure the runtime is
      // destroyed and context cleared, so setEnvironment is accepted again before a retry.
      if (chain.execute()) {
        this.runtime.startDispatch();
        this.started = true;
        
        PreferenceStore ppc = runtime.getPreferences();
        if (ppc != null) {
          ppc.putString("APP_STATUS",
              APPSTATUS.RUNNING.toString());
          // Counts successful starts: a stored 4 becomes 5.
          long startcount = ppc.getLong("D_START");
          ++startcount;
          ppc.putLong("D_START", startcount);
          ppc.commit();
        }
        return true;
      } else {
        runtime.destroy();
        runtime = null;
        started = false;
        context = null;
        return false;
      }
    } else {
      // Disabled config: the store is closed but runtime and context stay, so start may be called
      // again.
      Log.i("TBSEngine(init)",
          "ResultCode(init):-1");
      runtime.closeStore();
      return false;
    }
  }
  
  private void initRuntime(Context environment) {
    runtime = new EngineRuntime(environment, resourceId);
    runtime.init();
  }

  /**
   * 停止引擎
   */
  public void stop(){
    // Teardown runs only when started, but the field reset and identifier release below run every
    // time.
    if(this.isStarted()) {
      this.runtime.getConfig().unregisterConnectionReceiver();
      this.runtime.stopDispatch();
      StopChain chain = new StopChain(this.runtime);
      chain.execute();
      PreferenceStore ppc = runtime.getPreferences();
      String oldStatus = "";
      if (ppc != null) {
        oldStatus = ppc.getString("APP_STATUS");
      }
      // A recorded CRASHED or INIT_USERTRACK_SDK_FAIL status is left in place instead of being
      // overwritten with STOPPED.
      if (!oldStatus.equals(APPSTATUS.CRASHED.toString())
          && !oldStatus
              .equals(APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString())) {
        if (ppc != null) {
          ppc.putString("APP_STATUS", APPSTATUS.STOPPED.toString());
          ppc.commit();
        }
      }
      this.runtime.closeStore();
      this.runtime.destroy();
    }
    if (activeIdentifiers.contains(resourceId)) {
      activeIdentifiers.remove(resourceId);
    }
    this.context = null;
    this.runtime = null;
    this.started = false;
    release(resourceId);
    resourceId = null;
    
  }
  
  /**
   * 设置上下文环境
   */
  public void setEnvironment(Context environment) {
    // Only the first non-null context is taken; later calls do nothing until stop or a failed
    // start clears it.
    if (this.context != null) {
      return;
    }
    if (environment == null) {
      Log.e("SetEnvironment", "TBSEngine:Fail(context is null).");
      return;
    }
    this.context = environment;
    initRuntime(environment);
  }

  /**
   * 获取运行时环境
   */
  public EngineRuntime getRuntime() {
    return runtime;
  }

  /**
   * 返回引擎的启动状态
   */
  public boolean isStarted() {
    return started;
  }
}
