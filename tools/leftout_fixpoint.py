#!/usr/bin/env python3
"""Runs a clean build, adds every first-commit file that fails to compile to README's Left out list (with its
first error as the reason), repeats until the build is green. It only adds: remove a line by hand to bring a file in."""
import re, subprocess, sys, os
ROOT=subprocess.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip()
FIRST_COMMIT=subprocess.run(['git','-C',ROOT,'rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]
first=set(subprocess.run(['git','-C',ROOT,'ls-tree','-r','--name-only',FIRST_COMMIT],capture_output=True,text=True).stdout.split())
SRC=ROOT+'/src/main/java/'
def decl_file(cls):
    short=cls.split('.')[-1].split('<')[0]
    pkg='/'.join(cls.split('.')[:-1])
    for d,_,fs in os.walk(SRC):
        for f in fs:
            p=os.path.join(d,f)
            try: t=open(p,encoding='utf-8').read()
            except: continue
            if re.search(r'\b(class|interface|object|enum class)\s+'+re.escape(short)+r'\b',t):
                return os.path.relpath(p,ROOT)
    return None
def readme_list():
    t=open(ROOT+'/README.md',encoding='utf-8').read()
    return re.findall(r'^- `(src/main/java/[^`]+)` ',t,re.M)
def add(items):
    t=open(ROOT+'/README.md',encoding='utf-8').read()
    entries=dict(re.findall(r'^- `(src/main/java/[^`]+)` — (.*)$',t,re.M))
    entries.update(items)
    body=''.join(f'- `{p}` — {r}\n' for p,r in sorted(entries.items()))
    lines=t.split('\n')
    keep=[l for l in lines if not re.match(r'^- `src/main/java/[^`]+` ',l)]
    t='\n'.join(keep)
    i=t.index('## Left out\n'); j=t.find('\n## ',i+5)
    sec=t[i:j if j>=0 else len(t)].rstrip('\n')+'\n\n'+body
    t=t[:i]+sec+(t[j:] if j>=0 else '')
    open(ROOT+'/README.md','w',encoding='utf-8').write(t)
for it in range(int(sys.argv[1]) if len(sys.argv)>1 else 30):
    r=subprocess.run('cd '+ROOT+' && mvn -B clean test -DskipTests 2>&1',shell=True,capture_output=True,text=True)
    log=r.stdout; open(ROOT+'/target/fix.log','w').write(log)
    if 'BUILD SUCCESS' in log: print('success'); break
    bad={}
    for m in re.finditer(r'^\[ERROR\] ('+re.escape(ROOT)+r'/target/(src-main|kaptStubs/compile)/(\S+?\.(kt|java)))(?::\[\d+,\d+\]|: \(\d+, \d+\)|:\d+:)\s*(?:error: )?(.*)$',log,re.M):
        full,kind,rel,ext,msg=m.groups()
        if kind=='src-main': f='src/main/java/'+rel
        else:
            f=None
            if os.path.exists(SRC+rel[:-5]+'.kt'): f='src/main/java/'+rel[:-5]+'.kt'
            else: f=decl_file(rel[:-5].replace('/','.'))
        if f and f not in bad: bad[f]=msg.strip()
    for m in re.finditer(r'^\[ERROR\]\s+class (\S+), unresolved supertypes: (.*)$',log,re.M):
        f=decl_file(m.group(1))
        if f and f not in bad: bad[f]='unresolved supertypes: '+m.group(2)
    bad={f:r for f,r in bad.items() if f in first and f not in readme_list()}
    if not bad:
        print('stuck'); print('\n'.join(l for l in log.splitlines() if 'ERROR' in l)[:3000]); break
    print(it,len(bad),'new; total',len(readme_list())+len(bad)); sys.stdout.flush()
    add({f:'does not compile: '+r.replace('`',"'")[:160] for f,r in bad.items()})
