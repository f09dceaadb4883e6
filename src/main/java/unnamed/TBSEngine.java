package unnamed;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.APPSTATUS;
import com.taobao.statistic.TBS;
import com.taobao.statistic.core.a.c;
import com.taobao.statistic.core.d;

import org.garnevio.android.utils.n;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use in order: create, setEnvironment (builds the runtime), start, stop. Each identifier that
 * matches the pattern may belong to only one live engine at a time.
 */
public class TBSEngine {

  private com.taobao.statistic.core.i runtime = null;
  private Context context = null;
  private String resourceId = "";
  private boolean started = false;
  
  /**
   * Static and unsynchronized. Entries are added by create and removed by release or stop.
   */
  private static ArrayList<String> activeIdentifiers = new ArrayList<String>();
  private static Pattern identifierPattern = Pattern.compile("[a-zA-Z]+");
  
  private TBSEngine(String resourceIdentifier){
    resourceId = resourceIdentifier;
  }
  
  public static TBSEngine create(String resourceIdentifier){
    if (activeIdentifiers.contains(resourceIdentifier)) {
      Log.e("ResourceIdentifier already exists", "Check that there is no normal exit Usertrack (uninit) or multiple calls SetEnvironment methods(resourceIdentifier not changed).");
      return null;
    }else{
      // Identifiers n.isEmpty accepts are never registered, so such engines never block each
      // other.
      if (n.isEmpty(resourceIdentifier)) {
        return new TBSEngine(resourceIdentifier);
      }
      Matcher m = identifierPattern.matcher(resourceIdentifier);
      // Letters only, matched over the whole string: "abc" is accepted, "ab1" gives null.
      if (m.matches()) {
        activeIdentifiers.add(resourceIdentifier);
        return new TBSEngine(resourceIdentifier);
      } else {
        Log.e("ResourceIdentifier Error", "Resource identifier can only be letters.");
        return null;
      }
    }
  }
  
  public static void release(String resourceIdentifier) {
    if (activeIdentifiers.contains(resourceIdentifier)) {
      activeIdentifiers.remove(resourceIdentifier);
    }
  }
  
  /**
   * 启动引擎
   */
  public boolean start(){
    // Returns false unless setEnvironment ran first, and after a successful start.
    if(this.started || context == null || runtime == null){
      return false;
    }
    runtime.a();
    runtime.c();
    if(runtime.h().x()) {
      com.taobao.statistic.core.b.a.d chain = null;
      chain = new com.taobao.statistic.core.b.a.d(this.runtime, new TBS.OnInitFinishListener() {
        @Override
        public void a(int resultCode) {
          if (runtime != null) {
            // Any nonzero code is stored in APP_STATUS as the fail status name followed by the
            // code, e.g. "(2)".
            if (resultCode != 0) {
              c ppc = runtime.z().b();
              if (ppc != null) {
                ppc.a(
                    "APP_STATUS",
                    String.format(
                        "%s(%d)",
                        APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString(),
                        resultCode));
                ppc.c();
              }
            }
          }
          if (runtime == null || runtime.r() == null) {
            return;
          }
          if (resultCode == 0) {
            d.b(
                1,
                "TBSEngine(init)", "ResultCode:"+resultCode);
          } 
          else {
            d.c(1,
                "TBSEngine(init)", "ResultCode:"+resultCode);
          }
        }
      });
      // On failure runtime and context are cleared, so setEnvironment must run again before
      // another start. The identifier stays registered.
      if (chain.a()) {
        this.runtime.d();
        this.started = true;
        
        c ppc = runtime.z().b();
        if (ppc != null) {
          ppc.a("APP_STATUS",
              APPSTATUS.RUNNING.toString());
          // D_START counts successful starts and is read, incremented and saved through the same
          // ppc.
          long startcount = ppc.c("D_START");
          ++startcount;
          ppc.a("D_START", startcount);
          ppc.c();
        }
        return true;
      } else {
        runtime.g();
        runtime = null;
        started = false;
        context = null;
        return false;
      }
    } else {
      d.b(1, "TBSEngine(init)",
          "ResultCode(init):-1");
      return false;
    }
  }
  
  private void initRuntime(Context environment) {
    runtime = new com.taobao.statistic.core.i(environment, resourceId);
    runtime.b();
  }

  /**
   * 停止引擎
   */
  public void stop(){
    if(this.isStarted()) {
      this.runtime.h().o();
      this.runtime.e();
      com.taobao.statistic.core.b.b.h chain = new com.taobao.statistic.core.b.b.h(this.runtime);
      chain.a();
      c ppc = runtime.z().b();
      String oldStatus = "";
      if (ppc != null) {
        oldStatus = ppc.b("APP_STATUS");
      }
      // A CRASHED or INIT_USERTRACK_SDK_FAIL status survives stop. Any other status becomes
      // STOPPED.
      if (!oldStatus.equals(APPSTATUS.CRASHED.toString())
          && !oldStatus
              .equals(APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString())) {
        if (ppc != null) {
          ppc.a("APP_STATUS", APPSTATUS.STOPPED.toString());
          ppc.c();
        }
      }
      this.runtime.f();
      this.runtime.g();
    }
    // Runs even when never started, so stop always frees the identifier. The later release call
    // then finds nothing to remove.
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
    // Only the first non-null context takes effect, until stop or a failed start clears it.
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
  public com.taobao.statistic.core.i getRuntime() {
    return runtime;
  }

  /**
   * 返回引擎的启动状态
   */
  public boolean isStarted() {
    return started;
  }
}
