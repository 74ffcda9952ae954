/*
 * Downloads one app's file by splitting it into ThreadNum byte ranges, each fetched by a
 * DownloadThread job submitted to DownloadManage. StartDownloadTask goes straight to
 * MutiThreadDownload when a total size and jump URL are already stored; otherwise it first submits
 * a GETLENGTH job, whose onResourceLeng callback saves both values and then starts the ranged
 * download. Per-range progress is kept in MutiThreadMap, which is loaded from and saved to
 * MarketDB, so a paused task resumes each range from its saved offset. Range callbacks feed
 * ChangeTaskStatus, which reports completion or failure to the Handler given at start and restarts
 * failed rounds while retries remain. Jobs read TaskStatusFlag through getCancelThread.
 */
package com.melsanix.main.downloadmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsanix.main.interfaces.NotificationCallbackInterface;
import com.melsanix.main.interfaces.ThreadDownloadCallback;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadThreadParam;
import com.melsanix.main.pojo.ThreadDownloadInfo;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;

public class DownloadTask {

    /**
     * Number of byte ranges planned per file; range keys in MutiThreadMap run from 1 to ThreadNum.
     */
    private int ThreadNum = 2;
    private App myApp=null;

    /**
     * Negative codes used as onFail's DownloadState and as ThreadDownloadInfo.status for a single
     * range, separate from the task-level TASK_STATUS values below.
     */
    public static int DOWNLOAD_NETWORK_ERROR=-1;
    public static int DOWNLOAD_PARAM_VALIED=-2;
    public static int THREAD_DOWNLOAD_PAUSE=-3;
    public static int THREAD_DOWNLOAD_CANCEL=-4;
    public static int THREAD_DOWNLOAD_SUCESS=-5;
    public static int THREAD_DOWNLOAD_FAILED=-6;
    public static int THREAD_DOWNLOAD_PROGRESS=-7;

    /**
     * Task-level states kept in Status and copied to the App through setStatus.
     */
    public static int TASK_STATUS_ORIGINAL=0;
    public static int TASK_STATUS_DOWNLOADING=1;
    public static int TASK_STATUS_DOWNLOADED=2;
    public static int TASK_STATUS_INSTALLED=3;
    public static int TASK_STATUS_UNINSTALLED=4;
    public static int TASK_STATUS_DOWNLOAD_PAUSED=5;
    public static int TASK_STATUS_DOWNLOAD_FAILED=6;
    public static int TASK_STATUS_DOWNLOAD_CANCLED=7;
    public static int TASK_STATUS_DOWNLOADED_DELETED=8;
    public static int TASK_STATUS_UPGRADE=9;

    private int Progress=0;
    /**
     * Speed holds the last computed bytes per second, with -1 meaning no figure; RealSpeed
     * collects bytes received since the last speed reset.
     */
    private long Speed=-1;
    private long RealSpeed=-1;
    /**
     * Time in milliseconds of the last speed reset; 0 means no sample has been taken yet.
     */
    private long LastedTime=0;
    /**
     * Bytes done across all ranges, rebuilt from saved range progress when a round starts and then
     * raised by onProgress.
     */
    private long TaskPorcessLength=0;
    private int Status=TASK_STATUS_ORIGINAL;
    /**
     * 0 while running, 1 after PauseDownloadTask, 2 after CancelDownloadTask; both callbacks hand
     * this value to jobs through getCancelThread.
     */
    private int TaskStatusFlag=0;

    /**
     * Keyed by range id 1..ThreadNum; each value holds the range bounds, bytes done, status and
     * the Future of its job.
     */
    public Map<Integer, ThreadDownloadInfo> MutiThreadMap=null;
    private final int MSG_TASK_FAILED=1;
    private final int MSG_TASK_COMPLETED=2;
    /**
     * Caps automatic restarts after failed ranges; mTaskFailedCount counts them.
     */
    private final int MAX_RETREAY_NUM=5;

    private int mTaskFailedCount=0;
    private NotificationCallbackInterface notifyCallback=null;

    public void dtSetNotifyCallback(NotificationCallbackInterface notifyCallback){
        this.notifyCallback=notifyCallback;
    }

    public NotificationCallbackInterface dtGetNotifyCallback(){
        return notifyCallback;
    }
    /**
     * No-op base for the callbacks below, so each one only overrides the events its job type uses.
     */
    class ChildThreadDownloadCallback implements ThreadDownloadCallback
    {

        @Override
        public void onProgress(int readLeng, String FilePath, int id , int count)
        {
        }

        @Override
        public void onSuccess(String FilePath, int id)
        {
        }

        @Override
        public void onFail(int DownloadState, int id)
        {
        }

        @Override
        public int getCancelThread() {
            return 0;
        }

        @Override
        public int getLoopTime() {
            return 0;
        }

        @Override
        public void onResourceLeng(long apkLeng, String jumpUrl) {
        }
    }

    /**
     * Callback for the GETLENGTH job: once the size and jump URL arrive they are stored on the App
     * and in MarketDB before the ranged download starts with them.
     */
    ChildThreadDownloadCallback ThreadGetApkLengthCallback=new ChildThreadDownloadCallback()
    {

        @Override
        public void onProgress(int readLeng, String FilePath, int id ,int count)
        {

        }

        @Override
        public void onSuccess(String FilePath, int id)
        {

        }

        @Override
        public void onResourceLeng(long apkLeng, String jumpUrl)
        {
            myApp.setTotalSize(apkLeng);
            myApp.setJumpurl(jumpUrl);
            dtSetDownloadTaskTotalLength();
            dtSetDownloadTaskJumpUrl();
            MutiThreadDownload(apkLeng, jumpUrl);
        }

        @Override
        public void onFail(int DownloadState, int id)
        {
            // Both network and parameter errors in the length request end the task as paused and
            // report MSG_TASK_FAILED at once, without the retry used for range failures.
            if(DownloadState==DOWNLOAD_NETWORK_ERROR)
            {
                //网络错误，直接报错
                Status=TASK_STATUS_DOWNLOAD_PAUSED;
                myApp.setStatus(Status);
                sendMesageToDownloadManage(MSG_TASK_FAILED);
            }
            else if(DownloadState==DOWNLOAD_PARAM_VALIED)
            {
                //参数异常，直接报错
                Status=TASK_STATUS_DOWNLOAD_PAUSED;
                myApp.setStatus(Status);
                sendMesageToDownloadManage(MSG_TASK_FAILED);
            }
            else if(DownloadState==THREAD_DOWNLOAD_PAUSE)
            {

            }
    }

        @Override
        public int getCancelThread(){
            // Lets the length job see a pause (1) or cancel (2) made while it runs.
            return TaskStatusFlag;
        }

        @Override
        public int getLoopTime() {
            return 0;
        }
    };

    /**
     * Shared by every ranged job; the id argument is the range key passed with setThreadId.
     */
    ChildThreadDownloadCallback ThreadDownloadCallBack=new ChildThreadDownloadCallback()
    {

        @Override
        public void onProgress(int readLeng, String FilePath, int id , int count)
        {
            if(MutiThreadMap!=null)
            {
                ThreadDownloadInfo threadInfo=MutiThreadMap.get(id);
                if(threadInfo!=null)
                {
                    // Each MutiThreadDownload round raises startCount and passes it to its jobs,
                    // so bytes reported by a job from an earlier round, e.g. count 1 after a retry
                    // started round 2, are dropped instead of being counted twice.
                    if(startCount == count) {
                        // Several range jobs report at once, and dtReseatDownloadTaskSpeed, also
                        // synchronized on this task, reads and clears RealSpeed.
                        synchronized (DownloadTask.this) {
                            threadInfo.ThreadProgress+=readLeng;
                            TaskPorcessLength+=readLeng;
                            RealSpeed+=readLeng;
                        }
                    }else{
                        //不处理
                    }
                }
            }
        }

        @Override
        public void onSuccess(String FilePath, int id)
        {

            if(MutiThreadMap!=null)
            {
                ThreadDownloadInfo threadInfo=MutiThreadMap.get(id);
                if(threadInfo!=null)
                {
                    // Marks the range as fully done whatever was counted, e.g. bounds 501..1000
                    // give 500 bytes.
                    threadInfo.ThreadProgress=(threadInfo.EndPosition-threadInfo.StartPosition+1);
                    threadInfo.status=THREAD_DOWNLOAD_SUCESS;
                    ChangeTaskStatus();
                }
            }


        }

        @Override
        public void onFail(int DownloadState, int id)
        {
            // Network and parameter errors mark the range failed and let ChangeTaskStatus decide
            // on retry; pause and cancel leave state alone because PauseDownloadTask and
            // CancelDownloadTask already set it.
            if(DownloadState==DOWNLOAD_NETWORK_ERROR||DownloadState==DOWNLOAD_PARAM_VALIED)
            {
                if(MutiThreadMap!=null)
                {
                    ThreadDownloadInfo threadInfo=MutiThreadMap.get(id);
                    if(threadInfo!=null)
                    {
                        threadInfo.status=THREAD_DOWNLOAD_FAILED;
                    }
                    // Runs even when the id has no entry in the map.
                    ChangeTaskStatus();

                }

            }
            else if(DownloadState==THREAD_DOWNLOAD_PAUSE)
            {

            }
            else if(DownloadState==THREAD_DOWNLOAD_CANCEL)
            {
            }
        }

        @Override
        public int getCancelThread() {
            return TaskStatusFlag;
        }
    };

    public DownloadTask(App app)
    {
        myApp=app;
        if(MutiThreadMap==null)
        {
            MutiThreadMap=new HashMap<Integer, ThreadDownloadInfo>();
        }
    }
    private void DownloadTaskGetThreadListInfo(int aid,Map<Integer,ThreadDownloadInfo> ThreadMap)
    {
        // Reads the range records saved in MarketDB for this aid into the given map, so earlier
        // progress is reused.
        MarketDB.GetRecordFromMutiThreadDownloadTable(aid, ThreadMap);

    }
    public void DownloadTaskUpdateThreadInfo()
    {
        if((myApp!=null)&&(MutiThreadMap!=null))
        {
            // Saves each range's bounds and progress under the app's aid so a later start can
            // resume.
            MarketDB.UpdateThreadRecord(myApp.getAid(), MutiThreadMap);
        }
    }
    public void DownloadTaskDeleteThreadInfo()
    {
        if(myApp!=null)
        {
            MarketDB.DeleteRecordFromMutiThreadDownloadTable(myApp.getAid());
        }
    }

    public int GetDownloadTaskStatus()
    {
        return Status;
    }

    public void SetDownloadTaskStatus(int status)
    {
        this.Status = status;
    }

    public int GetDownloadTaskProgress()
    {
        if(myApp.getTotalSize()!=0)
        {
            // Percentage from bytes done over total, e.g. 750 of 1000 gives 75; with a total of 0
            // the previous value is returned.
            Progress=(int)(TaskPorcessLength*100/myApp.getTotalSize());
        }
        return Progress;
    }
    /**
     * Adds the progress of every range in the map to the current TaskPorcessLength.
     */
    public void SetDownloadTaskProcessLength(Map<Integer,ThreadDownloadInfo> ThreadMap)
    {
        if(ThreadMap==null||ThreadMap.isEmpty())
        {
            TaskPorcessLength=0;
        }
        Set<Entry<Integer, ThreadDownloadInfo>> Entries = ThreadMap.entrySet();
        Iterator<Entry<Integer, ThreadDownloadInfo>> EntryIterator = Entries
                .iterator();
        while (EntryIterator.hasNext())
        {
            Entry<Integer, ThreadDownloadInfo> entry = EntryIterator.next();
            if(entry!=null)
            {
                ThreadDownloadInfo ThreadInfo=entry.getValue();
                if(ThreadInfo!=null)
                {
                    TaskPorcessLength+=ThreadInfo.ThreadProgress;
                }
            }

        }
    }
    public long GetDownloadTaskSpeed()
    {
        // Any state other than downloading reports -1, so callers show no speed for paused or
        // finished tasks.
        if(Status!=TASK_STATUS_DOWNLOADING)
        {
            Speed=-1;
        }
        return Speed;
    }

    /**
     * Expected to be called repeatedly; turns bytes since the previous call into bytes per second,
     * e.g. 300000 bytes over 1500 ms gives 200000, then clears the counter and stores the new
     * time.
     */
    public synchronized void dtReseatDownloadTaskSpeed(){
        //速度单位为byte
        long newSpeed=0;
        long currentTime=System.currentTimeMillis();
        // On the first call the interval is zero, so the speed comes out as 0.
        if(LastedTime==0){
            LastedTime=currentTime;
        }
        if(RealSpeed>0&&currentTime>LastedTime){
            newSpeed=RealSpeed*1000/(currentTime-LastedTime);
        }
        RealSpeed=0;
        LastedTime=currentTime;
        Speed = newSpeed;

    }

    public String GetDownloadSavePath()
    {
        return myApp.getSavePath();
    }

    public App GetDownloadApp()
    {
        return myApp;
    }
    public void dtSetDownloadTaskTotalLength() {
        MarketDB.saveAppLength(this.myApp);
    }
    public void dtSetDownloadTaskJumpUrl() {
        MarketDB.saveAppJumpURL(this.myApp);
    }
    public void dtSetCancelDownloadTaskStatus() {
        MarketDB.cancelDownload(this.myApp);
    }
    public void dtSetResumeDownloadTaskStatus() {
        MarketDB.downloadApp(this.myApp);
    }
    public void dtSetPauseDownloadTaskStatus() {
        MarketDB.pauseDownload(this.myApp);
    }
    public void dtSetNewDownloadTaskStatus() {
        MarketDB.downloadApp(this.myApp);
    }
    public void dtSetSuccessDownloadTaskStatus() {
        MarketDB.downloadSuccess(this.myApp);

    }

    private Context context = null;
    private Handler handler=null;
    /**
     * Keeps the Handler for result messages and the Context for the network check used by retries,
     * and clears TaskStatusFlag so jobs are not told to stop.
     */
    public void StartDownloadTask(Handler hlr, Context ctx)
    {
        handler = hlr;
        context = ctx;

        Status=TASK_STATUS_DOWNLOADING;
        myApp.setStatus(Status);
        TaskStatusFlag=0;
        long fileSize = myApp.getTotalSize();
        String jumpUrl = MarketDB.getAppJumpURL(myApp);
        // The length request is skipped only when both a non-zero size and a non-empty jump URL
        // are stored; otherwise a GETLENGTH job fetches them first.
        if(fileSize != 0 && (jumpUrl != null && ! "".equals(jumpUrl)) ) {
            MutiThreadDownload(fileSize, jumpUrl);
        }else{
            GetApkFileLength();
        }
    }
    public void PauseDownloadTask()
    {
        // Status changes before the jobs are stopped, so ChangeTaskStatus ignores any range
        // results that still arrive.
        Status=TASK_STATUS_DOWNLOAD_PAUSED;
        myApp.setStatus(Status);
        TaskStatusFlag=1;
        // Range progress is saved before the jobs are interrupted, so a later StartDownloadTask
        // resumes from these offsets.
        DownloadTaskUpdateThreadInfo();
        Set<Entry<Integer, ThreadDownloadInfo>> myMaps = MutiThreadMap.entrySet();
        Entry<Integer, ThreadDownloadInfo> ThreadMap = null;
        for (Iterator<Entry<Integer, ThreadDownloadInfo>> it = myMaps.iterator(); it.hasNext();)
        {
            ThreadMap = it.next();
            if (ThreadMap != null)
            {
                Future<?> FutureThread = ThreadMap.getValue().FutureThread;
                if (FutureThread != null)
                {
                    // Interrupts each submitted range job through its Future.
                    FutureThread.cancel(true);
                }
            }
        }

    }
    public void CancelDownloadTask()
    {
        // Like pausing, but flag 2 and the saved range records are deleted, so the next start
        // plans fresh ranges.
        Status=TASK_STATUS_DOWNLOAD_CANCLED;
        myApp.setStatus(Status);
        TaskStatusFlag=2;
        DownloadTaskDeleteThreadInfo();
        Set<Entry<Integer, ThreadDownloadInfo>> myMaps = MutiThreadMap.entrySet();
        Entry<Integer, ThreadDownloadInfo> ThreadMap = null;
        for (Iterator<Entry<Integer, ThreadDownloadInfo>> it = myMaps.iterator(); it.hasNext();)
        {
            ThreadMap = it.next();
            if (ThreadMap != null)
            {
                Future<?> FutureThread = ThreadMap.getValue().FutureThread;
                if (FutureThread != null)
                {
                    FutureThread.cancel(true);
                }
            }
        }

    }

    /**
     * Synchronized because range callbacks from several jobs call it; it does nothing unless the
     * task is still downloading, so results after pause or cancel are dropped.
     */
    private synchronized void ChangeTaskStatus()
    {
        if(Status!=TASK_STATUS_DOWNLOADING)
        {
            return;
        }
        int SuccessThreadNum=0;
        int ErrorThreadNum=0;
        if(MutiThreadMap==null||MutiThreadMap.isEmpty())
        {
            // With no ranges planned the task falls back to its original state.
            Status=TASK_STATUS_ORIGINAL;
        }
        else
        {
            Set<Entry<Integer, ThreadDownloadInfo>> myMaps = MutiThreadMap.entrySet();
            Entry<Integer, ThreadDownloadInfo> ThreadMap = null;
            for (Iterator<Entry<Integer, ThreadDownloadInfo>> it = myMaps.iterator(); it.hasNext();)
            {
                ThreadMap = it.next();
                if (ThreadMap != null)
                {
                    int myStatus=ThreadMap.getValue().status;
                    // A range still in progress means the round is not over, so the check stops
                    // here.
                    if(myStatus==THREAD_DOWNLOAD_PROGRESS)
                    {
                        Status=TASK_STATUS_DOWNLOADING;
                        return;
                    }
                    else if(myStatus==THREAD_DOWNLOAD_SUCESS)
                    {
                        SuccessThreadNum++;
                    }
                    else if(myStatus==THREAD_DOWNLOAD_FAILED)
                    {
                        ErrorThreadNum++;
                    }
                }
            }

            // With no range in progress and none failed the round is complete: the Handler is told
            // and final progress is saved.
            if(ErrorThreadNum==0)
            {
                Status = TASK_STATUS_DOWNLOADED;
                myApp.setStatus(Status);
                sendMesageToDownloadManage(MSG_TASK_COMPLETED);
                DownloadTaskUpdateThreadInfo();
            }
            else
            {
                //断网重链接
                if(mTaskFailedCount < MAX_RETREAY_NUM && Util.checkNet(context))
                {
                    mTaskFailedCount++;
                    long fileSize = myApp.getTotalSize();
                    String jumpUrl = MarketDB.getAppJumpURL(myApp);
                    if(fileSize != 0 && (jumpUrl != null && ! "".equals(jumpUrl)) )
                    {
                        MutiThreadDownload(fileSize, jumpUrl);
                    }
                    else
                    {
                        GetApkFileLength();
                    }
                }else
                {
                    // Giving up clears the retry counter, so a later manual start gets the full
                    // number of retries again.
                    mTaskFailedCount = 0;
                    Status=TASK_STATUS_DOWNLOAD_PAUSED;
                    myApp.setStatus(Status);
                    sendMesageToDownloadManage(MSG_TASK_FAILED);
                    DownloadTaskUpdateThreadInfo();
                }
            }
        }
    }

    /**
     * Message fields: what is MSG_TASK_FAILED or MSG_TASK_COMPLETED, arg1 is the app's aid and
     * arg2 the matching task status; nothing is sent while no Handler has been given by
     * StartDownloadTask.
     */
    private void sendMesageToDownloadManage(int msgId)
    {
        Message msg=new Message();
        if(msg!=null)
        {
            if(handler!=null)
            {
                msg.what=msgId;
                msg.arg1=myApp.getAid();
                switch(msgId)
                {
                    case MSG_TASK_FAILED:
                        msg.arg2=TASK_STATUS_DOWNLOAD_FAILED;
                        break;
                    case MSG_TASK_COMPLETED:
                        msg.arg2=TASK_STATUS_DOWNLOADED;
                        break;
                    default:
                        break;
                }
                handler.sendMessage(msg);
            }
        }
        msg=null;
    }
    private long time;
    /**
     * Submits a job that only asks for the file length and jump URL of the app's rurl; the answer
     * arrives in ThreadGetApkLengthCallback.
     */
    private void GetApkFileLength()
    {
        DownloadThreadParam Param=new DownloadThreadParam();
        if(Param!=null)
        {
            Param.setFilePath(myApp.getTmpSavePath());
            Param.setUid(myApp.getAid());
            Param.setUrl(myApp.getRurl());
            Param.setCallback(ThreadGetApkLengthCallback);
            Param.setDownloadType(DownloadThreadParam.DownloadType.GETLENGTH);
            // Start time kept for the per-range timing log in MutiThreadDownload.
            time = System.currentTimeMillis();
            DownloadThread DLThread=new DownloadThread(Param);
            DownloadManage.SubmitNewDownloadThread(DLThread);

        }
        Param=null;
    }
    /**
     * Rounds the range size up, e.g. 1001 bytes over 2 ranges gives 501; a count of 0 gives 0.
     */
    private long GetBlockSize(long FileSize,int BlockNum)
    {
        long BlockSize=0;
        if(BlockNum!=0)
        {
            if(FileSize%BlockNum==0)
            {
                BlockSize=(FileSize/BlockNum);
            }
            else
            {
                BlockSize=(FileSize/BlockNum)+1;
            }
        }
        return BlockSize;
    }

    private int startCount = 0;
    /**
     * Plans the ranges, loads saved progress, submits a job for each unfinished range and saves
     * the plan.
     */
    private void MutiThreadDownload(long FileSize,String url)
    {
         // A new round number is taken before any job gets it, so onProgress can tell this round's
         // jobs from older ones.
         startCount++;
        if(MutiThreadMap==null)
        {
            Status=TASK_STATUS_DOWNLOAD_PAUSED;
            myApp.setStatus(Status);
            sendMesageToDownloadManage(MSG_TASK_FAILED);
            return;
        }
        // Sets the temporary file to its full size up front so each range job can write at its own
        // offset.
        boolean CreateRes=CreateDownloadFile(myApp.getTmpSavePath(), FileSize);
        long BlockSize=0;
        if(CreateRes)
        {
            if(MutiThreadMap.isEmpty())
            {
                // The range size is computed only for an empty map; when the map already holds
                // ranges they are reused as they are.
                BlockSize=GetBlockSize(FileSize, ThreadNum);
            }
            else
            {
                for(int i=1;i<=ThreadNum;i++)
                {
                    ThreadDownloadInfo threadInfo=MutiThreadMap.get(i);
                    if(threadInfo!=null)
                    {
                        Future<?> FutureThread=threadInfo.FutureThread;
                    }
                }
            }
            //获得上次下载完成的情况;
            DownloadTaskGetThreadListInfo(myApp.getAid(),MutiThreadMap);
            // Recounted below from the progress each range already has.
            TaskPorcessLength=0;
            for(int i=1;i<=ThreadNum;i++)
            {
                ThreadDownloadInfo myThread=MutiThreadMap.get(i);
                if(myThread==null)//数据库中没有,新建下载
                {
                    myThread=new ThreadDownloadInfo();
                    // E.g. 1001 bytes with a range size of 501: range 1 covers 0..500 and range 2,
                    // as the last, ends at FileSize-1, covering 501..1000.
                    myThread.StartPosition=(i-1)* BlockSize;
                    myThread.ThreadProgress=0;
                    if(i==ThreadNum)
                    {
                        myThread.EndPosition=(FileSize )-1;
                    }
                    else
                    {
                        myThread.EndPosition=(i* BlockSize) -1;
                    }
                    MutiThreadMap.put(i, myThread);
                }
                DownloadThreadParam Param=new DownloadThreadParam();
                if(Param==null)
                {
                    Status=TASK_STATUS_DOWNLOAD_PAUSED;
                    sendMesageToDownloadManage(MSG_TASK_FAILED);
                    return;
                }
                // Resumes after the bytes already done, e.g. range 0..500 with 200 done restarts
                // at 200.
                long Start=myThread.StartPosition+myThread.ThreadProgress;
                Param.setStartPosition(Start);
                Param.setEndPosition(myThread.EndPosition);
                Param.setFilePath(myApp.getTmpSavePath());
                Param.setUid(myApp.getAid());
                Param.setUrl(url);
                Param.setThreadId(i);
                Param.setStartCount(startCount);
                Param.setCallback(ThreadDownloadCallBack);
                Param.setDownloadType(DownloadThreadParam.DownloadType.PARTDATA);
                TaskPorcessLength+=myThread.ThreadProgress;
                // A start past the end means the range is already complete, e.g. 0..500 with 501
                // done starts at 501, so it is marked done and no job is submitted.
                if(Param.startPosition>Param.endPosition)
                {
                    myThread.status=THREAD_DOWNLOAD_SUCESS;
                }
                else
                {
                    myThread.status=THREAD_DOWNLOAD_PROGRESS;
                    HoLog.i("time","线程"+i + (System.currentTimeMillis()- time));
                    DownloadThread DLThread=new DownloadThread(Param);
                    // The Future is kept so PauseDownloadTask and CancelDownloadTask can interrupt
                    // this job.
                    Future<?> FutureThread=DownloadManage.SubmitNewDownloadThread(DLThread);
                    myThread.FutureThread=FutureThread;
                }
            }
            // Saves the plan, new ranges included, so it survives a pause or restart.
            DownloadTaskUpdateThreadInfo();

        }
        else
        {
            Status=TASK_STATUS_DOWNLOAD_PAUSED;
            myApp.setStatus(Status);
            sendMesageToDownloadManage(MSG_TASK_FAILED);
            return;
        }
    }

    /**
     * Opens or creates the file and sets its length, which may grow or cut it; any I/O error
     * returns false, and the file is closed in every case.
     */
    private boolean CreateDownloadFile(String FileName, long FileSize)
    {
        File file = new File(FileName);
        RandomAccessFile RandomAccessFile = null;
        try
        {
            RandomAccessFile = new RandomAccessFile(file, "rw");
            RandomAccessFile.setLength(FileSize);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {

            e.printStackTrace();
            return false;
        }
        finally
        {
            if (RandomAccessFile != null)
            {
                try
                {
                    RandomAccessFile.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        return true;

    }

}
